package Grams;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Reads and writes Thermo Galactic Grams SPC files (new format 0x4B, little-endian) and reads CFL
 * lists. All fields are static and hold the last file read.
 *
 * The 512-byte header: flags at 0, version at 1, y exponent at 3, points at 4, first and last x
 * (doubles) at 8 and 16, subfiles at 24, x and y type at 28 and 29, packed date at 32, resolution
 * text at 36, source text at 45, memo (the sample name) at 88, log offset at 248. With the TXVALS
 * flag an x array of floats follows the header; then each subfile has a 32-byte subheader and its
 * y values. The log block holds "key=value" lines: SOURCE, AVERAGES and INTTIME go to their
 * fields, all other lines to footer.
 */
public class Grams_2 {

	public static int DEBUG = 0;

	public static int maxdp = 0, maxspc = 0;

	static final int TSPREC = 0x01;
	static final int TMULTI = 0x04;
	static final int TXYXYS = 0x40;
	static final int TXVALS = 0x80;

	public static int ns = 0;
	public static int nw = 0;
	public static double sw = 0.0;
	public static double ew = 0.0;
	public static int xtype = 0;
	public static int ytype = 0;
	public static boolean type_uneven = false;
	public static double res = 0.0;
	public static String sn = "";
	public static int[] dates = new int[6];
	public static String source = "";
	public static String footer = "";
	public static int ave = 0;
	public static double inttime = 0.0;
	public static boolean SS2500found = false;
	public static double max = 0.0;

	public static float[][] spect = null;
	public static float[] xdata = null;

	public static ByteBuffer roBuf = null;
	private static FileChannel roChannel = null;

	public Grams_2(int dp, int spc) {
		maxdp = dp;
		maxspc = spc;
	}

	/**
	 * Maps the whole file read-only into roBuf.
	 */
	static void FileIO(String filename) throws IOException {
		roChannel = new RandomAccessFile(new File(filename), "r").getChannel();
		roBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, (int) roChannel.size());
		roBuf.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Reads at most length bytes from position pos and stops at the first zero byte.
	 */
	static String getString(int pos, int length) {
		StringBuffer b = new StringBuffer("");
		roBuf.position(pos);
		for (int i = 0; i < length; i++) {
			byte c = roBuf.get();
			if (c == 0)
				break;
			b.append((char) (c & 0xFF));
		}
		return b.toString().trim();
	}

	/**
	 * Reads the header, the log text and the largest y value of an SPC file. Returns 0, or -1 when
	 * the file cannot be read or is no new-format SPC file.
	 */
	public static int getFileHeader(String spcfile) {
		return read(spcfile, false);
	}

	/**
	 * Reads all spectra of an SPC file into spect[ns][nw], and the x values into xdata when they
	 * are uneven.
	 */
	public static int getSpectra(String spcfile) {
		return read(spcfile, true);
	}

	private static int read(String spcfile, boolean all) {
		try {
			FileIO(spcfile);
			int ans = readHeader(all);
			roChannel.close();
			return ans;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static int readHeader(boolean all) {
		int flags = roBuf.get(0) & 0xFF;
		if (roBuf.get(1) != 0x4B) {
			System.out.println("no appropriate SPC input file");
			return -1;
		}
		int exp = roBuf.get(3);
		nw = roBuf.getInt(4);
		sw = roBuf.getDouble(8);
		ew = roBuf.getDouble(16);
		ns = ((flags & TMULTI) != 0) ? roBuf.getInt(24) : 1;
		xtype = roBuf.get(28) & 0xFF;
		ytype = roBuf.get(29) & 0xFF;
		// packed date: minute in bits 0-5, hour 6-10, day 11-15, month 16-19, year 20-31
		int d = roBuf.getInt(32);
		dates[0] = (d >> 20) & 0xFFF;
		dates[1] = (d >> 16) & 0x0F;
		dates[2] = (d >> 11) & 0x1F;
		dates[3] = (d >> 6) & 0x1F;
		dates[4] = d & 0x3F;
		dates[5] = 0;
		String sres = getString(36, 9).replaceAll("[^0-9.]", "");
		res = 0.0;
		try {
			if (sres.length() > 0)
				res = Double.parseDouble(sres);
		} catch (NumberFormatException e) {
			res = 0.0;
		}
		source = getString(45, 9);
		sn = getString(88, 130);

		ave = 0;
		inttime = 0.0;
		footer = "";
		int logoff = roBuf.getInt(248);
		if (logoff > 0 && logoff + 64 <= roBuf.limit()) {
			String log = getString(logoff + roBuf.getInt(logoff + 8), roBuf.limit() - logoff - roBuf.getInt(logoff + 8));
			for (String line : log.split("\r\n")) {
				String key = line.contains("=") ? line.substring(0, line.indexOf("=")).trim().toUpperCase() : "";
				String value = line.substring(line.indexOf("=") + 1).trim();
				if (key.equals("SOURCE"))
					source = value;
				else if (key.equals("AVERAGES"))
					ave = Integer.parseInt(value);
				else if (key.equals("INTTIME"))
					inttime = Double.parseDouble(value);
				else if (line.length() > 0)
					footer = footer + line + "\r\n";
			}
		}
		SS2500found = source.toUpperCase().contains("SS2500");

		type_uneven = (flags & TXVALS) != 0 && (flags & TXYXYS) == 0;
		int pos = 512;
		if (type_uneven) {
			xdata = new float[nw];
			roBuf.position(pos);
			for (int j = 0; j < nw; j++)
				xdata[j] = roBuf.getFloat();
			pos += 4 * nw;
		}

		if (all)
			spect = new float[ns][nw];
		max = -Float.MAX_VALUE;
		for (int i = 0; i < ns; i++) {
			int subexp = roBuf.get(pos + 1);
			if ((flags & TMULTI) == 0)
				subexp = exp;
			pos += 32;
			roBuf.position(pos);
			for (int j = 0; j < nw; j++) {
				float y;
				if (subexp == -128)
					y = roBuf.getFloat();
				else if ((flags & TSPREC) != 0)
					y = (float) (roBuf.getShort() * Math.pow(2, subexp - 16));
				else
					y = (float) (roBuf.getInt() * Math.pow(2, subexp - 32));
				if (all)
					spect[i][j] = y;
				if (y > max)
					max = y;
			}
			pos = roBuf.position();
		}
		if (DEBUG > 0)
			System.out.println("SPC: " + ns + " " + nw + " " + sw + "-" + ew + " " + sn);
		return 0;
	}

	/**
	 * Writes ns spectra of nw points into one SPC file, a multifile when ns is above 1, with the
	 * axis codes, the resolution, source, sample name and log text of the statics. With
	 * type_uneven the x values of xdata are written too.
	 */
	public static void writeMultiSPC(String file, int nw, int ns, double firstx, double lastx, float[][] sspc,
			int[] dates, float[] xdata) throws IOException {
		String log = "SOURCE=" + source + "\r\nAVERAGES=" + ave + "\r\nINTTIME=" + inttime + "\r\n" + footer;
		int datasize = (type_uneven ? 4 * nw : 0) + ns * (32 + 4 * nw);
		int filesize = 512 + datasize + 64 + log.length() + 1;
		File fileout = new File(file);
		if (fileout.exists())
			fileout.delete();
		FileChannel rwChannel = new RandomAccessFile(fileout, "rw").getChannel();
		ByteBuffer rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, filesize);
		rwBuf.order(ByteOrder.LITTLE_ENDIAN);

		int flags = (ns > 1 ? TMULTI : 0) | (type_uneven ? TXVALS : 0);
		rwBuf.put(0, (byte) flags);
		rwBuf.put(1, (byte) 0x4B);
		rwBuf.put(3, (byte) 0x80);
		rwBuf.putInt(4, nw);
		rwBuf.putDouble(8, firstx);
		rwBuf.putDouble(16, lastx);
		rwBuf.putInt(24, ns);
		rwBuf.put(28, (byte) xtype);
		rwBuf.put(29, (byte) ytype);
		rwBuf.putInt(32, (dates[0] << 20) | (dates[1] << 16) | (dates[2] << 11) | (dates[3] << 6) | dates[4]);
		putString(rwBuf, 36, res != 0 ? "" + res : "", 9);
		putString(rwBuf, 45, source, 9);
		putString(rwBuf, 88, sn, 130);
		rwBuf.putInt(248, 512 + datasize);

		rwBuf.position(512);
		if (type_uneven)
			for (int j = 0; j < nw; j++)
				rwBuf.putFloat(xdata[j]);
		for (int i = 0; i < ns; i++) {
			int pos = rwBuf.position();
			rwBuf.put(pos + 1, (byte) 0x80);
			rwBuf.putShort(pos + 2, (short) i);
			rwBuf.putInt(pos + 16, nw);
			rwBuf.position(pos + 32);
			for (int j = 0; j < nw; j++)
				rwBuf.putFloat(sspc[i][j]);
		}
		// log block: its size, the offset of the text from the block start, then the text
		int pos = rwBuf.position();
		rwBuf.putInt(pos, 64 + log.length() + 1);
		rwBuf.putInt(pos + 8, 64);
		rwBuf.position(pos + 64);
		rwBuf.put(log.getBytes());
		rwChannel.close();
	}

	private static void putString(ByteBuffer buf, int pos, String str, int length) {
		byte[] b = str.getBytes();
		for (int i = 0; i < b.length && i < length - 1; i++)
			buf.put(pos + i, b[i]);
	}

	/**
	 * Opens a CFL list: a text file with the header line "name,Const1,Const2..." and one line
	 * "file.spc,value,value..." per spectrum file.
	 */
	public static void ReadCFL(String cflfile) {
		try {
			FileIO(cflfile);
			roBuf.position(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the next line of the open CFL list without its line break.
	 */
	public static String ReadCFL() {
		StringBuffer b = new StringBuffer("");
		while (roBuf.position() < roBuf.limit()) {
			byte c = roBuf.get();
			if (c == 10)
				break;
			if (c != 13)
				b.append((char) (c & 0xFF));
		}
		return b.toString();
	}

	public static void CloseCFL() {
		try {
			roChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
