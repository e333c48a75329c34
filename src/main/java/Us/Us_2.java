package Us;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads *.00D variable/sample tables (little-endian binary) in this form: the number of variables
 * and the number of samples (32-bit integers), the variable names, then the sample names (each a
 * 16-bit byte count and its UTF-8 bytes), then the values as 32-bit floats, sample by sample.
 */
public class Us_2 {

	public int DEBUG = 0;

	public ArrayList<String> namevariable = new ArrayList<String>();
	public ArrayList<String> namesample = new ArrayList<String>();
	public int ns = 0;
	public int nv = 0;

	/** Values of the table read by ReadUS: [sample][variable]. */
	public float[][] data = null;

	private ByteBuffer roBuf = null;

	public Us_2(int debug) {
		DEBUG = debug;
	}

	/**
	 * Reads the counts and the names of a table.
	 */
	public void ReadUShead(String usfile) throws IOException {
		FileChannel roChannel = new RandomAccessFile(new File(usfile), "r").getChannel();
		roBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, (int) roChannel.size());
		roChannel.close();
		roBuf.order(ByteOrder.LITTLE_ENDIAN);
		roBuf.position(0);
		nv = roBuf.getInt();
		ns = roBuf.getInt();
		for (int i = 0; i < nv; i++)
			namevariable.add(getString());
		for (int i = 0; i < ns; i++)
			namesample.add(getString());
		if (DEBUG > 0)
			System.out.println("00D: " + nv + " variables, " + ns + " samples");
	}

	/**
	 * Reads the names and all values of a table.
	 */
	public void ReadUS(String usfile) throws IOException {
		namevariable.clear();
		namesample.clear();
		ReadUShead(usfile);
		data = new float[ns][nv];
		for (int i = 0; i < ns; i++)
			for (int j = 0; j < nv; j++)
				data[i][j] = roBuf.getFloat();
	}

	private String getString() {
		byte[] b = new byte[roBuf.getShort()];
		roBuf.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
