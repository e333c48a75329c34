package Opus;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Reads OPUS spectrum files (little-endian). The file header holds the offset of the directory
 * at 12 and the number of its entries at 20. Each directory entry has 12 bytes: the block type
 * (data type in its low byte, channel type in the next), the block length in 4-byte words and
 * the block offset. A parameter block is a row of parameters: a three-letter name ended by a zero
 * byte, a 16-bit type (0 integer, 1 double, 2 to 4 text), a 16-bit size in 2-byte words and the
 * value; the name END closes the block. A data block holds the floats of a spectrum; its data
 * status parameters (NPT, FXV, LXV, CSF, DXU, DAT, TIM) stand in the parameter block whose data
 * type is 16 above the data block's. The absorbance spectrum (data type 15) is taken when the
 * file has one, else the sample single channel (data type 7). RES and SNM come from any other
 * parameter block. All fields are static and hold the last file read.
 */
public class Opus_2 {

	public static int DEBUG = 0;

	public static int maxdp = 0;

	public static int ns = 0;
	public static int nw = 0;
	public static double firstx = 0.0;
	public static double lastx = 0.0;
	public static double spacex = 0.0;
	public static String sn = "";
	public static double res = 0.0;
	public static int xtype = 0;
	public static int ytype = 0;
	public static int[] dates = new int[6];
	public static float[] spect = null;

	private static ByteBuffer roBuf = null;

	public Opus_2(int dp) {
		maxdp = dp;
	}

	/**
	 * Reads the spectrum of an OPUS file. Returns 0, -1 when no spectrum was found, or minus the
	 * point count when it is larger than maxdp.
	 */
	public static int ReadOpusSpc(String opusfile) throws IOException {
		FileChannel roChannel = new RandomAccessFile(new File(opusfile), "r").getChannel();
		roBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, (int) roChannel.size());
		roChannel.close();
		roBuf.order(ByteOrder.LITTLE_ENDIAN);

		int dirpos = roBuf.getInt(12);
		int blocks = roBuf.getInt(20);
		int[] type = new int[blocks];
		int[] offset = new int[blocks];
		int data = -1;
		for (int i = 0; i < blocks; i++) {
			type[i] = roBuf.getInt(dirpos + 12 * i);
			offset[i] = roBuf.getInt(dirpos + 12 * i + 8);
			if ((type[i] & 0xFF) == 15 || ((type[i] & 0xFF) == 7 && data < 0))
				data = i;
		}
		if (data < 0)
			return -1;

		ns = 1;
		sn = "";
		res = 0.0;
		double csf = 1.0;
		String dat = "", tim = "";
		for (int i = 0; i < blocks; i++) {
			if (i == data || (type[i] & 0xFF) == 15 || (type[i] & 0xFF) == 7)
				continue;
			boolean status = (type[i] & 0xFF) == (type[data] & 0xFF) + 16 && ((type[i] >> 8) & 0xFF) == ((type[data] >> 8) & 0xFF);
			int pos = offset[i];
			for (;;) {
				String name = getString(pos, 3);
				if (name.equals("END") || !name.matches("[A-Z][A-Z0-9]{2}") || roBuf.get(pos + 3) != 0)
					break;
				int ptype = roBuf.getShort(pos + 4);
				int size = roBuf.getShort(pos + 6);
				int vpos = pos + 8;
				pos = vpos + 2 * size;
				if (status) {
					if (name.equals("NPT"))
						nw = roBuf.getInt(vpos);
					else if (name.equals("FXV"))
						firstx = roBuf.getDouble(vpos);
					else if (name.equals("LXV"))
						lastx = roBuf.getDouble(vpos);
					else if (name.equals("CSF"))
						csf = roBuf.getDouble(vpos);
					else if (name.equals("DXU")) {
						String dxu = getString(vpos, 2 * size);
						xtype = dxu.equals("WN") ? 1 : dxu.equals("MI") ? 2 : dxu.equals("NM") ? 3 : 0;
					} else if (name.equals("DAT"))
						dat = getString(vpos, 2 * size);
					else if (name.equals("TIM"))
						tim = getString(vpos, 2 * size);
				} else if (name.equals("SNM"))
					sn = getString(vpos, 2 * size);
				else if (name.equals("RES") && ptype == 1)
					res = roBuf.getDouble(vpos);
				else if (name.equals("RES") && ptype == 0)
					res = roBuf.getInt(vpos);
			}
		}
		ytype = ((type[data] & 0xFF) == 15) ? 2 : 4;
		spacex = (lastx - firstx) / (nw - 1.0);

		// DAT is dd/mm/yyyy and TIM hh:mm:ss with an optional fraction and time zone
		String[] d = dat.split("[/.]");
		String[] t = tim.split("[:. ]");
		for (int j = 0; j < 3; j++) {
			dates[j] = (d.length > 2) ? Integer.parseInt(d[2 - j].trim()) : 0;
			dates[j + 3] = (t.length > 2) ? Integer.parseInt(t[j].trim()) : 0;
		}

		if (nw > maxdp)
			return -nw;
		spect = new float[nw];
		roBuf.position(offset[data]);
		for (int j = 0; j < nw; j++)
			spect[j] = (float) (roBuf.getFloat() * csf);
		if (DEBUG > 0)
			System.out.println("OPUS: " + nw + " " + firstx + "-" + lastx + " " + sn + " " + res);
		return 0;
	}

	private static String getString(int pos, int length) {
		StringBuffer b = new StringBuffer("");
		for (int i = 0; i < length; i++) {
			byte c = roBuf.get(pos + i);
			if (c == 0)
				break;
			b.append((char) (c & 0xFF));
		}
		return b.toString();
	}
}
