/*
 * Reads and writes little-endian binary spectral files and preprocesses spectra. Each file has a
 * header with counts, wavelength range and 16-byte constant-name slots at 0x180, then fixed-size
 * sample records from 0x380 holding name, IDs, date, spectrum and constants. All readers parse the
 * shared roBuf, which FileIO fills by memory-mapping a file or BufferIO fills by wrapping a byte
 * array. Readnirstd reads a slave and a master file through Readnir, subtracts their first spectra
 * and writes an STD file, which Readstd parses back. Piecewise export needs Writenirhead, then
 * Writenirspect once per sample, then Writenirfoot, all sharing the static rwBuf and rwChannel.
 * Separate helpers compute gap derivatives with moving averages, MSC, SNV, detrending and a small
 * matrix inverse.
 */
package isi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Instances keep every parse result in public fields, and many of those fields are static. A read
 * through one instance therefore changes what every other instance sees in mn, sn, all,
 * const_name, namesample and the sample arrays.
 */
public class Isi {

	/**
	 * These are capacity limits set by Isi(int, int). Readnir rejects files whose record or point
	 * counts exceed them, and every per-spectrum and per-point array is sized from them.
	 */
	public int maxdp = 0, maxspc = 0;

	/**
	 * Above 0, progress messages are printed. Above 10, Readnir and Readnirf also print the parsed
	 * header values.
	 */
	public static int DEBUG = 10;

	public static String VERSION = "v25.2.0";

	public String path = "./";

	public String pathE = "./EQA/";
	public String pathS = "./spectra/";

	public String network = "";

	public String filename = "";
	public static String nirfile = "", eqafile = "", pcafile = "",
			product = "";

	public String fileid = "";

	/**
	 * Both are set from the header bytes at offsets 89 and 151 by Readnirf and Readnir, and
	 * Writenir writes them back. Because they are static, Readnirstd copies them into locals
	 * before its second Readnir call overwrites them.
	 */
	public static String mn, sn;
	public String mne, sne, mn2p, sn2p, mns, sns;
	/**
	 * typf is the short at offset 0: 1 or 2 for NIR files (Writenir writes 2 when constants exist)
	 * and 6 for STD files. seg is the segment count read at offset 160, and datasetlength is the
	 * byte length of one sample record.
	 */
	public int typf, datasetlength, seg, wavefp1a, wavefp1b;
	public int wavefp1, wavefp2, wavefp2p, wavefp3, wave_pca, allpcafactors;
	public static int no_eqa = 0;

	/**
	 * These hold the first wavelength, spacing and last wavelength of the first segment, read at
	 * 204, 232 and 260. The "a" variants hold the second segment, read at 208, 236 and 264 when
	 * seg is 2. In that case lastfp1 is replaced by the second segment's end, and lastfp1b keeps
	 * the first segment's end.
	 */
	public float firstfp1, spacefp1, lastfp1, lastfp1b, firstfp1a, spacefp1a,
			lastfp1a;
	public float firstfp2, spacefp2, lastfp2, firstfp2a, spacefp2a, lastfp2a;
	public float firstfp2p, spacefp2p, lastfp2p;
	public float firstfp3, spacefp3, lastfp3;

	// main results for the last read in STD file or STD corrected DS
	public float[] filestd = null;
	/**
	 * Readstd fills stdshift, filestd and filestdb from three consecutive float blocks of the STD
	 * file, in that order.
	 */
	public float[] filestdb = null;
	public float[] stdshift = null;

	// main results for the last imported SPC file
	public float[][] spect = null;

	// main results for any imported EQA file or the new last STD corrected DS
	public float[][] lab = null;
	/**
	 * lab is indexed by record and then constant. Readnir allows up to 64 constants per record and
	 * fills only the first const_no columns.
	 */
	public float[][] origspecto = null;
	public int const_no = 0;

	/**
	 * samples is the non-deleted count from the header. The static all also adds the deleted count
	 * and is the number of records Readnir reads and Writenir writes.
	 */
	public int samples;

	public float fw;

	public boolean std_flag;

	// MSC
	float[] b0 = new float[64];
	int[] scatt = new int[64];
	float[] mscmean = null;
	float[][] bs = null;
	int[][] oi = null;

	// GV
	int[][] der = new int[64][4];
	short[] derpca = new short[4];

	// PCA
	// centered mean spectrum
	float[] pcamscmean = null;
	// matrix with eigenvectors
	float Hfactor;
	float[] scores = new float[64];
	float[][] loadings = null;
	int[] pcaoi = null;

	// invers Z
	float[][] r = new float[2][64];

	short fullwave, pcawave, pcafactor, pcasamples, pcascatt;

	// import custom-calibration
	public static ArrayList<String> nameeqa = new ArrayList<String>(0);
	public static int[] noeqa_l = null;

	public static ArrayList<String> namesample = new ArrayList<String>(0);
	public static ArrayList<String> const_name = new ArrayList<String>(0);
	public static ArrayList<String>[] const_name_l = null;

	public static ArrayList<String> sampledateS_l = new ArrayList<String>(0);
	public static String[] sampleID = null;
	public static String ID1 = "", ID2 = "", ID3 = "";
	public ArrayList<String> description = new ArrayList<String>(0);
	public int dates[][] = null;
	public byte datesample[][] = null;
	public char datesamplec[][] = null;

	public static double sampledate_l[] = null;

	public static float[][] erg = null;
	public static float[] H = null;

	/**
	 * This is the single read buffer used by every parser. FileIO or BufferIO replaces it, and the
	 * parsers reposition it absolutely, so a previous read leaves nothing that matters.
	 */
	public ByteBuffer roBuf = ByteBuffer.allocate(100000);
	public byte[] byteArray = new byte[100000];
	public static int all;

	/**
	 * After ableit returns, preoffset holds the total number of leading points that the derivative
	 * and both averages left unfilled.
	 */
	public int preoffset, preskip, postskip, preskip_STD, postskip_STD;

	float[] xdata = null;

	public static float[] bias = new float[64];
	public static int[] nc = new int[64];
	public static float[] meanc = new float[64];
	public static float[] SEC = new float[64];
	public static float[] RSQc = new float[64];
	public static float[] SECV = new float[64];
	public static float[] RSQcv = new float[64];

	/**
	 * Both are static, so only one piecewise write through Writenirhead, Writenirspect and
	 * Writenirfoot can be in progress across all instances. CorrectNIRhead also reassigns them.
	 */
	private static ByteBuffer rwBuf = null;
	private static FileChannel rwChannel = null;
	private File file = null;

	/**
	 * Prints the version and sizes an instance for 80 points and 1050 spectra. It then trims the
	 * trailing zeros of one fixed file with CorrectNIRhead. Finally it splits a fixed epoch-second
	 * value into year, month, day, hour, minute and second the same way Readnir does for each
	 * record, and prints the fields.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("ISI " + VERSION);

		Isi isi = new Isi(80, 1050);

		isi.CorrectNIRhead("c:\\daten\\client\\PT-BAD\\testj.nir", 7);

		SimpleDateFormat tF = new SimpleDateFormat("yyyy");
		tF.setTimeZone(TimeZone.getTimeZone("GMT"));
		int inte = 1371455141;
		Date date = new Date((long) inte * 1000);
		int index = 0;
		int dates[] = new int[6];
		dates[0] = Integer.parseInt(tF.format(date));
		tF = new SimpleDateFormat("MM");
		dates[1] = Integer.parseInt(tF.format(date));
		tF = new SimpleDateFormat("dd");
		dates[2] = Integer.parseInt(tF.format(date));
		tF = new SimpleDateFormat("HH");
		dates[3] = Integer.parseInt(tF.format(date)) - 2;
		tF = new SimpleDateFormat("mm");
		dates[4] = Integer.parseInt(tF.format(date));
		tF = new SimpleDateFormat("ss");
		dates[5] = Integer.parseInt(tF.format(date));
		System.out.println(index + " " + dates[0] + " " + dates[1] + " "
				+ dates[2] + " " + dates[3] + " " + dates[4] + "  " + dates[5]);
	}

	/**
	 * Fills each slot of the static const_name_l with an empty list. The array must already exist,
	 * and only Isi(int, int) allocates it, so a two-argument instance has to be created first.
	 */
	public Isi() {
		for (int i = 0; i < const_name_l.length; i++)
			const_name_l[i] = new ArrayList();
	}

	/**
	 * Sets only samples and allocates no arrays. Readers that index spect, lab or the date arrays
	 * therefore need an instance built with Isi(int, int).
	 */
	public Isi(int IntVal) {
		samples = IntVal;
	}

	/**
	 * Allocates every working array from dp points and spc spectra. The static arrays
	 * (const_name_l, sampleID, sampledate_l, erg, H, noeqa_l) are replaced on each construction,
	 * so the most recently built instance decides their sizes for all instances.
	 */
	public Isi(int dp, int spc) {

		maxdp = dp;
		maxspc = spc;

		filestd = new float[maxdp];
		filestdb = new float[maxdp];
		stdshift = new float[maxdp];
		spect = new float[maxspc][maxdp];
		lab = new float[maxspc][64];
		origspecto = new float[maxspc][maxdp];
		mscmean = new float[maxdp];
		bs = new float[64][maxdp];
		oi = new int[64][maxdp];
		pcamscmean = new float[maxdp];
		loadings = new float[64][maxdp];
		pcaoi = new int[maxdp];
		const_name_l = new ArrayList[maxspc];
		sampleID = new String[maxspc];
		dates = new int[maxspc][6];
		datesample = new byte[maxspc][2];
		datesamplec = new char[maxspc][2];
		sampledate_l = new double[maxspc];
		erg = new float[maxspc][64];
		H = new float[maxspc];
		xdata = new float[maxdp];
		noeqa_l = new int[maxspc];

	};

	// ***********************
	// FileIO //
	// ***********************
	public int BufferIO() throws IOException {

		// Wraps the current byteArray as roBuf, with position 0 and the default big-endian order.
		// Every parser switches the order to little-endian before reading.
		roBuf = ByteBuffer.wrap(byteArray);
		return (0);

	}

	/**
	 * Maps the whole file named by filename read-only into roBuf. If the file cannot be opened,
	 * the stack trace is printed and null is returned, and the String wrappers turn that into -1.
	 */
	public FileChannel FileIO() throws IOException {

		FileChannel roChannel = null;
		File file = new File(filename);

		try {
			roChannel = new RandomAccessFile(file, "r").getChannel();
			roBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0,
					(int) roChannel.size());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return roChannel;

	}

	/**
	 * Reads at most length bytes from the current roBuf position and stops at the first zero byte,
	 * leaving the position just after it. Negative bytes become chars 128 to 255. For example, the
	 * bytes 'A', 'B', 0 with length 9 return "AB" after consuming 3 bytes. Callers set the
	 * position absolutely before each field, so stopping early never shifts later fields.
	 */
	public String getString(int length) {

		StringBuffer b = new StringBuffer("");
		char c;
		String s = "11";

		for (int i = 0; i < length; i++) {
			byte in = roBuf.get();
			if (in == 0) {
				i = length;
				s = b.toString();
				return s;

			} else {
				if (in < 0) {
					c = (char) (in + 256);
					b.append(c);
				} else {
					if (in < 128) {
						c = (char) in;
						b.append(c);
					}
				}

			}
		}

		s = b.toString();

		return s;
	}

	/**
	 * read the header of a NIR file
	 * 
	 * @param nirfile
	 *            - File path to the input NIR file
	 * @return 0 = OK, otherwise error
	 * @throws IOException
	 */
	public int Readnirf(String nirfile) throws IOException {
		// Sets filename for FileIO, maps the file, parses the header and closes the channel.
		// Returns -1 when the file cannot be opened, otherwise the parser's code.
		filename = nirfile;
		FileChannel roChannel = FileIO();
		if (roChannel == null)
			return (-1);
		int i = Readnirf();

		if (i != 0)
			System.out.println("error in ReadNIR");
		roChannel.close();

		return (i);
	}

	public int Readnirf(byte[] byteArrayIn) throws IOException {
		// Replaces byteArray so that BufferIO wraps the caller's bytes instead of the internal
		// 100000-byte array.
		byteArray = byteArrayIn;
		BufferIO();
		int result = Readnirf();

		if (result != 0)
			System.out.println("error in ReadNIR");

		return (result);
	}

	/**
	 * Header only. Unlike Readnir it checks no counts. The static const_name list is refilled with
	 * this file's constant names.
	 */
	public int Readnirf() throws IOException {

		if (DEBUG > 0)
			System.out.println("ReadNIRf");

		// The header is little-endian. Resetting the position matters because roBuf may still be
		// positioned from an earlier parse.
		roBuf.order(ByteOrder.LITTLE_ENDIAN);
		roBuf.position(0);
		typf = roBuf.getShort();
		if ((typf != 1) && (typf != 2)) {
			System.out.println("no appropriate NIR input file");
			return -2;
		}
		// The first three shorts are the file type, the kept-sample count and the deleted count.
		// Their sum is stored in all.
		samples = roBuf.getShort();
		int deleted = roBuf.getShort();
		all = samples + deleted;

		// Offset 6 holds the points per spectrum and offset 8 the number of constants.
		roBuf.position(6);
		wavefp1 = roBuf.getShort();
		const_no = roBuf.getShort();

		// file id
		roBuf.position(18);
		// The file ID has up to 70 bytes at 18, mn up to 9 bytes at 89, and sn up to 9 bytes at
		// 151.
		fileid = getString(70);
		roBuf.position(89);
		mn = getString(9);
		roBuf.position(151);
		sn = getString(9);

		roBuf.position(160);
		// At offset 160 come the segment count and then the point counts of the first and second
		// segments.
		seg = roBuf.getShort();
		wavefp1a = roBuf.getShort();
		wavefp1b = roBuf.getShort();

		roBuf.position(204);
		firstfp1 = roBuf.getFloat();
		roBuf.position(232);
		spacefp1 = roBuf.getFloat();
		roBuf.position(260);
		lastfp1 = roBuf.getFloat();
		lastfp1b = lastfp1;

		// datasetlength
		datasetlength = 0x180 + 4 * wavefp1;
		if ((datasetlength % 128) == 0)
			datasetlength = datasetlength / 128;
		else {
			datasetlength = datasetlength / 128;
			datasetlength++;
		}

		datasetlength = datasetlength * 128;

		// The second segment's values sit 4 bytes after the first segment's. lastfp1 then holds
		// the end of the whole range.
		if (seg == 2) {

			roBuf.position(208);
			firstfp1a = roBuf.getFloat();
			roBuf.position(236);
			spacefp1a = roBuf.getFloat();

			roBuf.position(264);
			lastfp1a = roBuf.getFloat();
			lastfp1 = lastfp1a;
		}

		if (DEBUG > 10) {
			System.out.println("samples: " + samples);
			System.out.println("wavefp1: " + wavefp1);
			System.out.println("sn: " + sn);
			System.out.println("mn: " + mn);
			System.out.println("firstfp1: " + firstfp1);
			System.out.println("speacefp1: " + spacefp1);
			System.out.println("lastfp1: " + lastfp1);
			System.out.println("\n");
		}

		// Reading the constant names of the header
		const_name.clear();
		// Names sit in 16-byte slots from 0x180, name i at 0x180 + 16 * i. The list is cleared
		// first so it holds only this file's names.
		roBuf.position(0x180);
		for (int i = 0; i < const_no; i++) {
			roBuf.position(0x180 + i * 16);
			const_name.add(getString(16));
			roBuf.position(0x180 + i * 16);
		}

		return 0;
	}

	/**
	 * read a NIR file with all its spectra
	 * 
	 * @param nirfile
	 *            - File path to the input NIR file
	 * @return 0 = OK, otherwise error
	 * @throws IOException
	 */
	public int Readnir(String nirfile) throws IOException {
		filename = nirfile;
		FileChannel roChannel = FileIO();
		if (roChannel == null)
			return (-1);
		int i = Readnir();

		if (i != 0)
			System.out.println("error in ReadNIR");
		roChannel.close();

		return (i);
	}

	public int Readnir(byte[] byteArrayIn) throws IOException {
		byteArray = byteArrayIn;
		BufferIO();
		int result = Readnir();

		if (result != 0)
			System.out.println("error in ReadNIR");

		return (result);
	}

	public int Readnir() throws IOException {

		if (DEBUG > 0)
			System.out.println("ReadNIR");

		roBuf.order(ByteOrder.LITTLE_ENDIAN);
		roBuf.position(0);
		typf = roBuf.getShort();
		if ((typf != 1) && (typf != 2)) {
			System.out.println("no appropriate NIR input file");
			return -2;
		}
		samples = roBuf.getShort();
		int deleted = roBuf.getShort();
		all = samples + deleted;

		roBuf.position(6);
		wavefp1 = roBuf.getShort();
		const_no = roBuf.getShort();

		// These bounds are checked before any array is indexed: the record count must fit the
		// maxspc rows, the point count maxdp, and the constant count the 64 columns of lab. On
		// failure, typf, samples, all, wavefp1 and const_no already hold the rejected file's
		// values.
		if (all < 0 || all > maxspc) {
			System.out.println("No of spectra (" + all
					+ ") larger than maxspc (" + maxspc + ")");
			return -2;
		}
		if (wavefp1 < 0 || wavefp1 > maxdp) {
			System.out.println("No of datapoints (" + wavefp1
					+ ") larger than maxdp (" + maxdp + ")");
			return -2;
		}
		if (const_no < 0 || const_no > 64) {
			System.out.println("No of constants (" + const_no
					+ ") larger than 64");
			return -2;
		}

		// file id
		roBuf.position(18);
		fileid = getString(70);
		roBuf.position(89);
		mn = getString(9);
		roBuf.position(151);
		sn = getString(9);

		roBuf.position(160);
		seg = roBuf.getShort();
		wavefp1a = roBuf.getShort();
		wavefp1b = roBuf.getShort();

		roBuf.position(204);
		firstfp1 = roBuf.getFloat();
		roBuf.position(232);
		spacefp1 = roBuf.getFloat();
		roBuf.position(260);
		lastfp1 = roBuf.getFloat();
		lastfp1b = lastfp1;

		// datasetlength
		datasetlength = 0x180 + 4 * wavefp1;
		if ((datasetlength % 128) == 0)
			datasetlength = datasetlength / 128;
		else {
			datasetlength = datasetlength / 128;
			datasetlength++;
		}

		datasetlength = datasetlength * 128;

		if (seg == 2) {

			roBuf.position(208);
			firstfp1a = roBuf.getFloat();
			roBuf.position(236);
			spacefp1a = roBuf.getFloat();

			roBuf.position(264);
			lastfp1a = roBuf.getFloat();
			lastfp1 = lastfp1a;
		}

		if (DEBUG > 10) {
			System.out.println("samples: " + samples);
			System.out.println("wavefp1: " + wavefp1);
			System.out.println("sn: " + sn);
			System.out.println("mn: " + mn);
			System.out.println("firstfp1: " + firstfp1);
			System.out.println("speacefp1: " + spacefp1);
			System.out.println("lastfp1: " + lastfp1);
			System.out.println("\n");
		}

		// Reading the constant names of the header; the static lists hold this file's entries only
		const_name.clear();
		namesample.clear();
		sampledateS_l.clear();
		description.clear();
		roBuf.position(0x180);
		for (int i = 0; i < const_no; i++) {
			roBuf.position(0x180 + i * 16);
			const_name.add(getString(16));
			roBuf.position(0x180 + i * 16);
		}

		// Records start at 0x380 and each is datasetlength bytes long. pos is the start of the
		// current record, and every field below is addressed relative to it.
		roBuf.position(0x380);

		for (int i = 0; i < all; i++) {

			int pos = roBuf.position();

			// The sample name is up to 12 bytes at the record start.
			namesample.add(getString(12));
			roBuf.position(pos + 16);

			// The two bytes at pos + 16 are the packed DOS date that Writenirspect stores there.
			// They are kept twice, once as bytes and once as chars.
			datesample[i][0] = roBuf.get();
			if (datesample[i][0] < 0)
				datesample[i][0] += 256;

			datesample[i][1] = roBuf.get();
			if (datesample[i][1] < 0)
				datesample[i][1] += 256;

			// ignore datesample[2],[3]
			roBuf.position(pos + 16);
			datesamplec[i][0] = (char) roBuf.get();
			datesamplec[i][1] = (char) roBuf.get();

			sampledate_l[i] = 40700;

			// Sample ID
			roBuf.position(pos + 29);
			sampleID[i] = getString(50);
			roBuf.position(pos + 29);
			ID1 = getString(50);
			roBuf.position(pos + 79);
			String string = getString(50);
			sampleID[i] = sampleID[i] + " " + string;
			roBuf.position(pos + 79);
			ID2 = getString(50);
			roBuf.position(pos + 129);
			string = getString(50);
			sampleID[i] = sampleID[i] + " " + string;
			roBuf.position(pos + 129);
			ID3 = getString(50);

			description.add(namesample.get(i) + "-" + sampleID[i] + "-");
			// Date, since 1.1.1970
			roBuf.position(pos + 214);

			roBuf.position(pos + 214);

			// Epoch seconds at pos + 214 (0xD6, where Writenirspect writes them) are split with
			// separate formatters in the default time zone. The hour has 2 subtracted, and
			// Writenirspect adds 2 back when it rebuilds the date from these fields.
			SimpleDateFormat tF = new SimpleDateFormat("yyyy");
			int inte = roBuf.getInt();
			Date date = new Date((long) inte * 1000);
			dates[i][0] = Integer.parseInt(tF.format(date));
			tF = new SimpleDateFormat("MM");
			dates[i][1] = Integer.parseInt(tF.format(date));
			tF = new SimpleDateFormat("dd");
			dates[i][2] = Integer.parseInt(tF.format(date));
			tF = new SimpleDateFormat("HH");
			dates[i][3] = Integer.parseInt(tF.format(date)) - 2;
			tF = new SimpleDateFormat("mm");
			dates[i][4] = Integer.parseInt(tF.format(date));
			tF = new SimpleDateFormat("ss");
			dates[i][5] = Integer.parseInt(tF.format(date));
			System.out.println(i + " " + dates[i][0] + " " + dates[i][1] + " "
					+ dates[i][2] + " " + dates[i][3] + " " + dates[i][4]
					+ "  " + dates[i][5]);
			// Builds a zero-padded "yyyy-MM-dd HH:mm:ss" string. For example, {2013, 6, 7, 10, 5,
			// 3} gives "2013-06-07 10:05:03".
			String out = dates[i][0] + "-";
			if (dates[i][1] < 10)
				out += "0";
			out += dates[i][1];
			out += "-";
			if (dates[i][2] < 10)
				out += "0";
			out += dates[i][2];
			out += " ";
			if (dates[i][3] < 10)
				out += "0";
			out += dates[i][3];
			out += ":";
			if (dates[i][4] < 10)
				out += "0";
			out += dates[i][4];
			out += ":";
			if (dates[i][5] < 10)
				out += "0";
			out += dates[i][5];
			System.out.println(inte + " " + out);
			// sampledateS_l was cleared before the loop, so index i is always the end of the list.
			sampledateS_l.add(i, out);

			// Spectra
			roBuf.position(pos + 0x100);
			for (int j = 0; j < wavefp1; j++) {
				spect[i][j] = roBuf.getFloat();
			}

			// Constants
			roBuf.position(pos + datasetlength - 128);
			for (int j = 0; j < const_no; j++) {
				lab[i][j] = roBuf.getFloat();
			}
			roBuf.position(pos + datasetlength);

		}

		return 0;
	}

	/**
	 * read difference spectra for the calibration of master and slave
	 * 
	 * @param NIRfileSlave
	 *            - File path to input-NIR slave-file
	 * @param NIRfileMaster
	 *            - File path to input-NIR master-file
	 * @param STDOut
	 *            - File path to the output STD file
	 * @return 0 = OK, otherwise error
	 * @throws IOException
	 * 
	 *             Validation rules: no cancelled spectra, only one spectrum,
	 *             equal spacing for the instruments
	 */
	public int Readnirstd(String NIRfileSlave, String NIRfileMaster, String STDOut)
			throws IOException {

		ByteBuffer roBuf1 = ByteBuffer.allocate(100000);

		filename = NIRfileSlave;
		// FileIO overwrites roBuf, so the slave's mapping is saved in roBuf1 before the master
		// file is opened.
		FileChannel roChannel1 = FileIO();
		roBuf1 = roBuf;

		ByteBuffer roBuf2 = ByteBuffer.allocate(100000);

		filename = NIRfileMaster;
		FileChannel roChannel2 = FileIO();
		roBuf2 = roBuf;
		if (roChannel1 == null || roChannel2 == null)
			return (-1);
		int i = Readnirstd(roBuf1, roBuf2, STDOut);
		if (i != 0)
			System.out.println("error in ReadNIRSTD");
		roChannel1.close();
		roChannel2.close();
		return (i);
	}

	public int Readnirstd(byte[] byteArraySlave, byte[] byteArrayMaster,
			String STDOut) throws IOException {

		ByteBuffer roBuf1 = ByteBuffer.allocate(100000);

		// BufferIO rewraps roBuf on every call, so the slave wrapper is saved before byteArray is
		// switched to the master bytes.
		byteArray = byteArraySlave;
		BufferIO();
		roBuf1 = roBuf;

		ByteBuffer roBuf2 = ByteBuffer.allocate(100000);

		byteArray = byteArrayMaster;
		BufferIO();
		roBuf2 = roBuf;
		int result = Readnirstd(roBuf1, roBuf2, STDOut);

		if (result != 0)
			System.out.println("error in ReadNIRSTD");

		return (result);
	}

	public int Readnirstd(ByteBuffer roBuf1, ByteBuffer roBuf2, String Out)
			throws IOException {
		// Generate differences between two spectra

		if (DEBUG > 0)
			System.out.println("ReadNIRSTD");

		// slave
		roBuf = roBuf1;
		// The slave is parsed first, and every header value is copied to an s-suffixed local. The
		// master parse below overwrites the same fields and is copied to m-suffixed locals.
		int res = Readnir();
		if (res != 0)
			return (res);

		int alls = all;
		String sns = sn;
		String mns = mn;
		int wavefp1s = wavefp1;
		float firstfp1s = firstfp1;
		float firstfp1as = firstfp1;
		float lastfp1s = lastfp1;
		float lastfp1as = lastfp1b;
		float spacefp1s = spacefp1;
		int segs = seg;
		int wavefp1as = wavefp1a;
		int wavefp1bs = wavefp1b;
		float firstfp1bs = firstfp1a;
		float lastfp1bs = lastfp1a;
		float spacefp1bs = spacefp1a;

		// Only record 0 of each file is used, copied into 2050-float buffers.
		float[] spects = new float[2050];

		// nur Spektrum 0
		for (int j = 0; j < wavefp1s; j++) {
			spects[j] = spect[0][j];
		}

		// master
		roBuf = roBuf2;
		res = Readnir();
		if (res != 0)
			return (res);
		if (wavefp1s > spects.length || wavefp1 > 2050)
			return (-2);

		int allm = all;
		String snm = sn;
		String mnm = mn;
		int wavefp1m = wavefp1;
		float firstfp1m = firstfp1;
		float firstfp1am = firstfp1;
		float lastfp1m = lastfp1;
		float lastfp1am = lastfp1b;
		float spacefp1m = spacefp1;
		int segm = seg;
		int wavefp1am = wavefp1a;
		int wavefp1bm = wavefp1b;
		float firstfp1bm = firstfp1a;
		float lastfp1bm = lastfp1a;
		float spacefp1bm = spacefp1a;

		float[] spectm = new float[2050];

		// only using spektrum 0
		for (int j = 0; j < wavefp1m; j++) {
			spectm[j] = spect[0][j];
		}

		// Both files must have the same record count and spacing (otherwise -1), and exactly one
		// record (otherwise -2).
		if (alls != allm) {
			return (-1);
		}

		if (spacefp1s != spacefp1m) {
			return (-1);
		}

		// At the moment just one spectrum is allowed
		if (alls != 1) {
			return (-2);
		}

		// The slave spectum is shifted to fit the master spectrum
		int jj = (int) ((firstfp1m - firstfp1s) / spacefp1s);
		// Slave spectrum starts at the same wavelength as the master spectrum
		if (jj == 0) {
			// Spektra von Slave von denen von master abziehen
			for (int j = 0; j < Math.min(wavefp1s, wavefp1m); j++) {
				spect[0][j] = spectm[j] - spects[j];
			}
		} else if (jj < 0) {
			for (int j = 0; j < Math.min(wavefp1s, wavefp1m); j++) {
				spect[0][j] = spectm[j + Math.abs(jj)] - spects[j];
			}
		} else if (jj > 0) {
			for (int j = 0; j < Math.min(wavefp1s, wavefp1m); j++) {
				spect[0][j] = spectm[j] - spects[j + jj];
			}
		}

		/*********************** exportstd(outfile) ***************************/

		ByteBuffer rwBuf = ByteBuffer.allocate(10000);
		if (DEBUG > 0)
			System.out.println("WriteSTD");

		// Only the 700 and 1050 point layouts below are known.
		if (Math.min(wavefp1s, wavefp1m) != 700 && Math.min(wavefp1s, wavefp1m) != 1050)
			return (-2);

		File file = new File(Out);

		if (file.exists())
			file.delete();

		// Any existing output file is deleted, then reopened in "rwd" mode and mapped at the exact
		// size the layout below fills.
		FileChannel rwChannel = new RandomAccessFile(file, "rwd").getChannel();

		// The mapped size fits the layout written below. For 700 points it is 0x2A0 + 3*700*4 + 16
		// = 0x2380, and for 1050 points it is 0x2B4 + 3*1050*4 + 16 = 0x33FC. Any other point
		// count has returned -2 above.
		if (Math.min(wavefp1s, wavefp1m) == 700)
			rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, 0x2380);
		else if (Math.min(wavefp1s, wavefp1m) == 1050)
			rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, 0x33FC);

		rwBuf.order(ByteOrder.LITTLE_ENDIAN);
		rwBuf.position(0);

		// File type 6 = STD
		rwBuf.putShort((short) 6);
		rwBuf.putShort((short) 0);
		rwBuf.putShort((short) 0);

		rwBuf.putShort((short) Math.min(wavefp1s, wavefp1m));
		rwBuf.putShort((short) 0);
		rwBuf.putShort((short) 0);
		rwBuf.putShort((short) 0);
		rwBuf.putShort((short) 0);
		rwBuf.putShort((short) 0);

		// description
		String str = "STD file for instr." + sns;
		rwBuf.put(str.getBytes());

		rwBuf.position(89);

		rwBuf.put(mnm.getBytes());

		rwBuf.position(128);

		if (Math.min(wavefp1s, wavefp1m) == 700)
			rwBuf.putShort((short) 11);
		else if (Math.min(wavefp1s, wavefp1m) == 1050)
			rwBuf.putShort((short) 9);

		rwBuf.position(151);

		rwBuf.put(sns.getBytes());

		rwBuf.position(160);

		// When the segment counts differ, the smaller one is written, followed by the segment
		// point counts that fit that combination.
		if (segs == segm) {
			rwBuf.putShort((short) segs);
		} else {
			rwBuf.putShort((short) Math.min(segs, segm));
		}

		if ((segs == segm) && (segs == 1)) {
			rwBuf.putShort((short) wavefp1as);
		}

		else if ((segs == segm) && (segs == 2)) {
			rwBuf.putShort((short) wavefp1as);
			rwBuf.putShort((short) wavefp1bs);
		}

		else if ((segs != segm) && (segs == 1)) {
			rwBuf.putShort((short) wavefp1as);
		}

		else if ((segs != segm) && (segs == 2)) {
			rwBuf.putShort((short) wavefp1am);
		}

		rwBuf.position(0xCA);
		rwBuf.putShort((short) (1));

		// 0xCC, 0xE8 and 0x104 are the same 204, 232 and 260 offsets that NIR headers use for
		// first wavelength, spacing and last wavelength.
		rwBuf.position(0xCC);
		if (segs == segm) {
			rwBuf.putFloat(firstfp1m);
		} else
			rwBuf.putFloat(Math.max(firstfp1am, firstfp1as));

		if ((segs == segm) && (segs == 2)) {
			rwBuf.putFloat(firstfp1bm);
		}

		rwBuf.position(0xE8);
		rwBuf.putFloat(spacefp1s);

		if ((segs == segm) && (segs == 2)) {
			rwBuf.putFloat(spacefp1bs);
		}

		rwBuf.position(0x104);
		if (segs == segm) {
			rwBuf.putFloat(lastfp1am);
		} else
			rwBuf.putFloat(Math.max(lastfp1am, lastfp1as));

		if ((segs == segm) && (segs == 2)) {
			rwBuf.putFloat(lastfp1bm);
		}

		rwBuf.position(0x120);
		rwBuf.putShort((short) (0x1130));

		// A second header copy starts 0x100 later. Readstd reads only this copy: mn at 0x197,
		// segments at 0x1A0 and wavelengths at 0x1CC, 0x1E8 and 0x204 (0x208 for the second
		// segment).
		rwBuf.position(0x180);
		if (Math.min(wavefp1s, wavefp1m) == 700)
			rwBuf.putShort((short) 11);
		else if (Math.min(wavefp1s, wavefp1m) == 1050)
			rwBuf.putShort((short) 9);

		rwBuf.position(0x197);
		rwBuf.put(mnm.getBytes());

		rwBuf.position(0x1A0);

		if (segs == segm)
			rwBuf.putShort((short) segs);
		else {
			rwBuf.putShort((short) Math.min(segs, segm));
		}

		if ((segs == segm) && (segs == 1))
			rwBuf.putShort((short) wavefp1as);

		else if ((segs == segm) && (segs == 2)) {
			rwBuf.putShort((short) wavefp1as);
			rwBuf.putShort((short) wavefp1bs);
		} else if ((segs != segm) && (segs == 1)) {
			rwBuf.putShort((short) wavefp1as);
		}

		else if ((segs != segm) && (segs == 2)) {
			rwBuf.putShort((short) wavefp1am);
		}

		rwBuf.position(0x1CA);
		rwBuf.putShort((short) 1);

		rwBuf.position(0x1CC);
		if (segs == segm) {
			rwBuf.putFloat(firstfp1m);
		} else
			rwBuf.putFloat(Math.max(firstfp1am, firstfp1as));

		if ((segs == segm) && (segs == 2)) {
			rwBuf.putFloat(firstfp1bm);
		}

		rwBuf.position(0x1E8);
		rwBuf.putFloat(spacefp1m);

		if ((segs == segm) && (segs == 2)) {
			rwBuf.putFloat(spacefp1bm);
		}

		rwBuf.position(0x204);
		if (segs == segm) {
			rwBuf.putFloat(lastfp1am);
		} else
			rwBuf.putFloat(Math.max(lastfp1am, lastfp1as));

		if ((segs == segm) && (segs == 2))
			rwBuf.putFloat(lastfp1bm);

		rwBuf.position(0x220);
		str = "0";
		rwBuf.put(str.getBytes());

		rwBuf.position(0x220);
		rwBuf.putShort((short) (0x1130));

		// The segment table holds 8 ints (32 bytes, ending at 0x2A0) for one segment or 13 ints
		// (52 bytes, ending at 0x2B4) for two. Readstd starts its data at exactly these two
		// offsets.
		rwBuf.position(0x280);
		if (Math.min(segm, segs) == 1) {
			rwBuf.putInt(Math.min(segm, segs));
			rwBuf.putInt(Math.min(segm, segs));
			if (firstfp1s >= firstfp1m)
				rwBuf.putInt(0);
			else
				rwBuf.putInt(wavefp1as);
			rwBuf.putInt(Math.max(wavefp1as, wavefp1bs));
			rwBuf.putInt(0);
			rwBuf.putInt(1);
			if (firstfp1s <= firstfp1m)
				rwBuf.putInt(0);
			else
				rwBuf.putInt(wavefp1am);
			rwBuf.putInt(Math.max(wavefp1am, wavefp1bm));

			rwBuf.position(0x2A0);
		} else if (Math.min(segm, segs) == 2) {
			rwBuf.putInt(Math.min(segm, segs));
			rwBuf.putInt(Math.min(segm, segs));

			rwBuf.putInt(0);
			rwBuf.putInt(wavefp1am);
			rwBuf.putInt(wavefp1am);
			rwBuf.putInt(wavefp1bm);
			rwBuf.putInt(0);
			rwBuf.putInt(1);
			rwBuf.putInt(0);
			rwBuf.putInt(wavefp1am);
			rwBuf.putInt(1);
			rwBuf.putInt(wavefp1am);
			rwBuf.putInt(wavefp1bm);

			rwBuf.position(0x2B4);
		}

		// Then come, in order, the point indices as floats (read back as stdshift), two floats and
		// two ints (the four values Readstd skips), the difference spectrum (filestd) and a block
		// of ones (filestdb).
		if (Math.min(segm, segs) == 1) {
			for (int k = 0; k < Math.min(wavefp1s, wavefp1m); k++) {
				rwBuf.putFloat(k);
			}
		} else if (Math.min(segm, segs) == 2) {
			for (int k = 0; k < wavefp1am; k++) {
				rwBuf.putFloat(k);
			}

			for (int k = 0; k < wavefp1bm; k++) {
				rwBuf.putFloat(k);
			}
		}

		rwBuf.putFloat(0);
		rwBuf.putFloat(0);

		rwBuf.putInt(1);
		rwBuf.putInt(1);

		for (int k = 0; k < Math.min(wavefp1s, wavefp1m); k++) {
			rwBuf.putFloat(spect[0][k]);
		}

		for (int k = 0; k < Math.min(wavefp1s, wavefp1m); k++) {
			rwBuf.putFloat(1);
		}

		rwChannel.close();

		if (DEBUG > 0)
			System.out.println("done ReadNIRSTD");

		return (0);
	}

	/**
	 * Reads STD corrections from the binary STD file
	 * 
	 * @throws IOException
	 * @return 0 = OK, -1 = file not readable or read error, -2 = no
	 *         appropriate STD file
	 */

	public int Readstd(String STDfile) throws IOException {

		// Maps the STD file into roBuf, parses it and closes the channel. Returns -1 when the file
		// cannot be opened.
		FileChannel roChannel;

		filename = STDfile;

		roChannel = FileIO();

		if (roChannel == null) {
			return (-1);
		}

		int i = Readstd();

		if (i != 0)
			System.out.println("error in ReadSTD");
		roChannel.close();

		return i;
	}

	public int Readstd() throws IOException {

		System.out.println("ReadSTD");

		try {
			roBuf.order(ByteOrder.LITTLE_ENDIAN);
			roBuf.position(0);
			typf = roBuf.getShort();

			// Only type 6 is accepted. NIR types 1 and 2 return -2 here.
			if (typf != 0x6) {
				System.out.println("no appropriate STD input file");
				return -2;
			}

			if (DEBUG > 10)
				System.out.println("typf " + typf);

			roBuf.getShort();
			roBuf.getShort();

			roBuf.position(6);
			// The point count at offset 6 bounds the three arrays filled below, so it must not
			// exceed maxdp.
			wavefp3 = roBuf.getShort();

			if ((wavefp3) > maxdp) {
				System.out.println("No of datapoints (" + wavefp3
						+ ") larger than maxdp (" + maxdp + ")");
				return -2;
			}

			roBuf.position(18);
			fileid = getString(70);
			// sn
			roBuf.position(151);
			// sns comes from the first header block at 151. mns comes from 407 (0x197) in the
			// second block, where Readnirstd writes the master's mn.
			sns = getString(8);
			// mn
			roBuf.position(407);
			mns = getString(8);

			// number of segments
			roBuf.position(416);
			// The segment count at 416 (0x1A0) picks the data start, 0x2A0 or 0x2B4. Any value
			// other than 1 or 2 returns -2.
			seg = roBuf.getShort();
			if (seg == 1) {

				roBuf.position(0x1CC);
				firstfp3 = roBuf.getFloat();
				roBuf.position(0x1E8);
				spacefp3 = roBuf.getFloat();
				roBuf.position(0x204);
				lastfp3 = roBuf.getFloat();

				roBuf.position(0x2A0);
				// STD shift parameters
				for (int i = 0; i < wavefp3; i++) {
					stdshift[i] = roBuf.getFloat();
				}

				// These four skipped values are the two floats and two ints that Readnirstd writes
				// between the index block and the difference spectrum.
				roBuf.getFloat();
				roBuf.getFloat();
				roBuf.getFloat();
				roBuf.getFloat();

				for (int i = 0; i < wavefp3; i++) {
					filestd[i] = roBuf.getFloat();
				}

				for (int i = 0; i < wavefp3; i++) {
					filestdb[i] = roBuf.getFloat();
				}
			} else if (seg == 2) {
				roBuf.position(0x1CC);
				firstfp3 = roBuf.getFloat();
				roBuf.position(0x1E8);
				spacefp3 = roBuf.getFloat();
				// For two segments the last wavelength is taken from the second segment's slot.
				roBuf.position(0x208);
				lastfp3 = roBuf.getFloat();

				roBuf.position(0x2B4);
				// STD shift parameters
				for (int i = 0; i < wavefp3; i++) {
					stdshift[i] = roBuf.getFloat();
				}

				roBuf.getFloat();
				roBuf.getFloat();
				roBuf.getFloat();
				roBuf.getFloat();

				for (int i = 0; i < wavefp3; i++) {
					filestd[i] = roBuf.getFloat();
				}

				for (int i = 0; i < wavefp3; i++) {
					filestdb[i] = roBuf.getFloat();
				}
			} else {
				System.out.println("too many segments in STD file");
				return -2;
			}

			if (DEBUG > 0) {
				System.out.println("wavefp3: " + wavefp3);
				System.out.println("sns: " + sns);
				System.out.println("mns: " + mns);
				System.out.println("firstfp3: " + firstfp3);
				System.out.println("speacefp3: " + spacefp3);
				System.out.println("lastfp3: " + lastfp3);
				System.out.println("\n");
			}

		} catch (Exception e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Derivative of order n with gap m, followed by two moving averages of
	 * width o and p
	 * 
	 */

	public float[] ableit(float[] X, int n, int m, int o, int p, int wave) {
		// Working arrays are fixed at 2050 points, so wave must not exceed that. The returned
		// array is always 2050 long, with zeros outside the filled range.
		float[] X1 = new float[2050];
		float[] X2 = new float[2050];
		float[] X3 = new float[2050];

		int l = wave;

		// "ableitung"
		preoffset = (n * m) / 2;
		int postoffset = (n * m + 1) / 2;
		int offset = preoffset + postoffset;

		switch (n) {
		case 0:
			for (int i = 0; i < l; i++)
				X1[i] = X[i];
			break;
		case 1:
			for (int i = 0; i < l - offset; i++) {
				X1[preoffset + i] = X[i] - X[m + i];
			}
			break;
		case 2:
			for (int i = 0; i < l - offset; i++) {
				X1[preoffset + i] = X[i] - 2 * X[m + i] + X[2 * m + i];
			}
			break;
		case 3:
			for (int i = 0; i < l - offset; i++) {
				X1[preoffset + i] = X[i] - 3 * X[m + i] + 3 * X[2 * m + i]
						- X[3 * m + i];
			}
			break;
		case 4:
			for (int i = 0; i < l - offset; i++) {
				X1[preoffset + i] = X[i] - 4 * X[m + i] + 6 * X[2 * m + i]
						- 4 * X[3 * m + i] + X[4 * m + i];
			}
			break;
		}

		// moving-average
		switch (o) {
		case 1:
			for (int i = 0; i < l; i++)
				X2[i] = X1[i];
			break;
		case 2:
			preoffset = preoffset + 0;
			postoffset = postoffset + 1;
			for (int i = preoffset; i < l - postoffset; i++) {
				X2[i] = (X1[i] + X1[i + 1]) / 2;
			}
			break;
		case 3:
			preoffset = preoffset + 1;
			postoffset = postoffset + 1;
			for (int i = preoffset; i < l - postoffset; i++) {
				X2[i] = (X1[i - 1] + X1[i] + X1[i + 1]) / 3;
			}
			break;
		case 4:
			preoffset = preoffset + 1;
			postoffset = postoffset + 2;
			for (int i = preoffset; i < l - postoffset; i++) {
				X2[i] = (X1[i - 1] + X1[i] + X1[i + 1] + X1[i + 2]) / 4;
			}
			break;
		case 5:
			preoffset = preoffset + 2;
			postoffset = postoffset + 2;
			for (int i = preoffset; i < l - postoffset; i++) {
				X2[i] = (X1[i - 2] + X1[i - 1] + X1[i] + X1[i + 1] + X1[i + 2]) / 5;
			}
			break;
		case 6:
			preoffset = preoffset + 2;
			postoffset = postoffset + 3;
			for (int i = preoffset; i < l - postoffset; i++) {
				X2[i] = (X1[i - 2] + X1[i - 1] + X1[i] + X1[i + 1] + X1[i + 2] + X1[i + 3]) / 6;
			}
			break;
		case 7:
			preoffset = preoffset + 3;
			postoffset = postoffset + 3;
			for (int i = preoffset; i < l - postoffset; i++) {
				X2[i] = (X1[i - 3] + X1[i - 2] + X1[i - 1] + X1[i] + X1[i + 1]
						+ X1[i + 2] + X1[i + 3]) / 7;
			}
			break;
		case 8:
			preoffset = preoffset + 3;
			postoffset = postoffset + 4;
			for (int i = preoffset; i < l - postoffset; i++) {
				X2[i] = (X1[i - 3] + X1[i - 2] + X1[i - 1] + X1[i] + X1[i + 1]
						+ X1[i + 2] + X1[i + 3] + X1[i + 4]) / 8;
			}
			break;
		case 9:
			preoffset = preoffset + 4;
			postoffset = postoffset + 4;
			for (int i = preoffset; i < l - postoffset; i++) {
				X2[i] = (X1[i - 4] + X1[i - 3] + X1[i - 2] + X1[i - 1] + X1[i]
						+ X1[i + 1] + X1[i + 2] + X1[i + 3] + X1[i + 4]) / 9;
			}
			break;
		case 10:
			preoffset = preoffset + 4;
			postoffset = postoffset + 5;
			for (int i = preoffset; i < l - postoffset; i++) {
				X2[i] = (X1[i - 4] + X1[i - 3] + X1[i - 2] + X1[i - 1] + X1[i]
						+ X1[i + 1] + X1[i + 2] + X1[i + 3] + X1[i + 4] + X1[i + 5]) / 10;
			}
			break;
		}

		// Glaettung
		switch (p) {
		case 1:
			for (int i = 0; i < l; i++)
				X3[i] = X2[i];
			break;
		case 2:
			preoffset = preoffset + 0;
			postoffset = postoffset + 1;
			for (int i = preoffset; i < l - postoffset; i++) {
				X3[i] = (X2[i] + X2[i + 1]) / 2;
			}
			break;
		case 3:
			preoffset = preoffset + 1;
			postoffset = postoffset + 1;
			for (int i = preoffset; i < l - postoffset; i++) {
				X3[i] = (X2[i - 1] + X2[i] + X2[i + 1]) / 3;
			}
			break;
		case 4:
			preoffset = preoffset + 1;
			postoffset = postoffset + 2;
			for (int i = preoffset; i < l - postoffset; i++) {
				X3[i] = (X2[i - 1] + X2[i] + X2[i + 1] + X2[i + 2]) / 4;
			}
			break;
		case 5:
			preoffset = preoffset + 2;
			postoffset = postoffset + 2;
			for (int i = preoffset; i < l - postoffset; i++) {
				X3[i] = (X2[i - 2] + X2[i - 1] + X2[i] + X2[i + 1] + X2[i + 2]) / 5;
			}
			break;
		case 6:
			preoffset = preoffset + 2;
			postoffset = postoffset + 3;
			for (int i = preoffset; i < l - postoffset; i++) {
				X3[i] = (X2[i - 2] + X2[i - 1] + X2[i] + X2[i + 1] + X2[i + 2] + X2[i + 3]) / 6;
			}
			break;
		case 7:
			preoffset = preoffset + 3;
			postoffset = postoffset + 3;
			for (int i = preoffset; i < l - postoffset; i++) {
				X3[i] = (X2[i - 3] + X2[i - 2] + X2[i - 1] + X2[i] + X2[i + 1]
						+ X2[i + 2] + X2[i + 3]) / 7;
			}
			break;
		case 8:
			preoffset = preoffset + 3;
			postoffset = postoffset + 4;
			for (int i = preoffset; i < l - postoffset; i++) {
				X3[i] = (X2[i - 3] + X2[i - 2] + X2[i - 1] + X2[i] + X2[i + 1]
						+ X2[i + 2] + X2[i + 3] + X2[i + 4]) / 8;
			}
			break;
		case 9:
			preoffset = preoffset + 4;
			postoffset = postoffset + 4;
			for (int i = preoffset; i < l - postoffset; i++) {
				X3[i] = (X2[i - 4] + X2[i - 3] + X2[i - 2] + X2[i - 1] + X2[i]
						+ X2[i + 1] + X2[i + 2] + X2[i + 3] + X2[i + 4]) / 9;
			}
			break;
		case 10:
			preoffset = preoffset + 4;
			postoffset = postoffset + 5;
			for (int i = preoffset; i < l - postoffset; i++) {
				X3[i] = (X2[i - 4] + X2[i - 3] + X2[i - 2] + X2[i - 1] + X2[i]
						+ X2[i + 1] + X2[i + 2] + X2[i + 3] + X2[i + 4] + X2[i + 5]) / 10;
			}
			break;
		}

		return X3;

	}

	/**
	 * 
	 * perform Multiplicative Scatter/Signal Correction: the spectrum is
	 * regressed against the mean spectrum and the fitted line is applied to
	 * the spectrum
	 * 
	 * @param X
	 *            spectrum
	 * @param Xmean
	 *            mean spectrum
	 * @param wave
	 *            number of wavelength points
	 */
	public float[] msc(float[] X, float[] Xmean, int wave) {

		// Z has a column of ones and a column of X. S = Z'Z is therefore [[n, sum X], [sum X, sum
		// X^2]].
		double[][] Z = new double[wave][2];
		double[][] ZT = new double[2][wave];
		double[][] S2 = new double[2][wave];

		double[][] S = new double[2][2];
		double[][] S3 = new double[2][2];
		float[] X1 = new float[wave];

		double[] b = new double[2];

		// erzeuge Z (ein Zeile)
		for (int i = 0; i < wave; i++) {
			Z[i][0] = 1.0;
			Z[i][1] = X[i];
		}

		// erzeuge ZT
		for (int i = 0; i < wave; i++) {
			ZT[0][i] = Z[i][0];
			ZT[1][i] = Z[i][1];
		}

		// erzeuge S:=ZT*Z
		for (int i = 0; i < wave; i++) {
			S[0][0] = S[0][0] + ZT[0][i] * Z[i][0];
			S[0][1] = S[0][1] + ZT[0][i] * Z[i][1];
			S[1][0] = S[1][0] + ZT[1][i] * Z[i][0];
			S[1][1] = S[1][1] + ZT[1][i] * Z[i][1];
		}

		// erzeuge S3:=(ZT*Z)-1
		S3 = Inverse(S, 2);

		// erzeuge S2:=S-1*ZT
		for (int i = 0; i < wave; i++) {
			S2[0][i] = S2[0][i] + S3[0][0] * ZT[0][i] + S3[0][1] * ZT[1][i];
			S2[1][i] = S2[1][i] + S3[1][0] * ZT[0][i] + S3[1][1] * ZT[1][i];
		}

		// erzeuge b:=(Y*S2)^T --> ^T nicht, da wir 'ne Zeile haben
		b[0] = 0;
		b[1] = 0;
		for (int i = 0; i < wave; i++) {
			b[0] = b[0] + S2[0][i] * Xmean[i];
			b[1] = b[1] + S2[1][i] * Xmean[i];
		}

		// erzeuge Yhat
		for (int i = 0; i < wave; i++) {
			X1[i] = X[i] * (float) b[1] + (float) b[0];
		}

		return X1;
	};

	/**
	 * Gauss-Jordan elimination on the augmented matrix [a | I] with row pivoting, since pivot is
	 * always 1. For example, [[2, 0], [0, 4]] gives [[0.5, 0], [0, 0.25]].
	 */
	public double[][] Inverse(double[][] a, int n) {

		boolean fehler = false;
		int pivot = 1;
		double[][] ainv = new double[n][n];

		double[][] A = new double[n][2 * n];

		// Maximale Eintrag
		double Maximum;
		double h;
		int i, j, pzeile = 0, s = 0;
		double f;

		// The singularity threshold is absolute. Any pivot with magnitude below 0.01 makes the
		// result all zeros, so [[0.005]] returns [[0]] even though it is invertible.
		double epsilon = 0.01;

		// Matrizen einlesen
		for (i = 0; i < n; i++) {
			for (j = 0; j < n; j++) {
				A[i][j] = a[i][j];
				A[i][n + j] = 0;
				if (i == j)
					A[i][n + j] = 1;
			}
		}

		do {
			// erstes Element oder betragmaessig groesstes als Maximum?
			Maximum = Math.abs(A[s][s]);
			if (pivot == 1) {
				pzeile = s;
				for (i = s + 1; i < n; i++) {
					if (Math.abs(A[i][s]) > Maximum) {
						Maximum = Math.abs(A[i][s]);
						// Pivotzeile setzen
						pzeile = i;
					}
				}
			}

			// fuer Epsilon=0 ist Ergebnis mathematisch anzufechten; p.h.
			// Rangabfall
			// erfordert Nullenpruefung
			if (Maximum < epsilon)
				fehler = true;

			if (fehler)
				break; // Zeile-Schleife

			// pivotieren
			if (pivot == 1)
				// Zeilen tauschen?
				if (pzeile != s)
					for (j = s; j < 2 * n; j++) {
						h = A[s][j];
						A[s][j] = A[pzeile][j];
						A[pzeile][j] = h;
					}

			// Gauss-Jordan-Algorithmus
			f = A[s][s];
			// Entries left of column s are already zero in the pivot row, so normalising and
			// eliminating start at column s.
			for (j = s; j < 2 * n; j++)
				A[s][j] = A[s][j] / f;
			for (i = 0; i < n; i++)
				if (i != s) {
					f = -A[i][s];
					for (j = s; j < 2 * n; j++)
						A[i][j] = A[i][j] + f * A[s][j];
				}

		} while (++s < n);

		// Ergebnis bei Fehler oder Nicht-Fehler bereitstellen
		if (fehler) {
			System.out.println("Inverse: Matrix ist singul\u00ef\u00bf\u00bdr");
			for (i = 0; i < n; i++)
				for (j = 0; j < n; j++)
					ainv[i][j] = 0;
			return ainv;
		}

		for (i = 0; i < n; i++)
			for (j = 0; j < n; j++)
				ainv[i][j] = A[i][n + j];

		return ainv;
	}

	/**
	 * perform Standard normal variate
	 * 
	 */
	public float[] snv(float[] spect, int wave) {

		// Works in place: the argument is modified and returned. For example, [1, 2, 3] has mean 2
		// and standard deviation 1 (divisor wave - 1) and becomes [-1, 0, 1]. A constant spectrum
		// or wave = 1 gives a zero or 0/0 deviation and NaN values.
		double mspect = 0;
		for (int jj = 0; jj < wave; jj++) {
			mspect = mspect + spect[jj];
		}

		mspect = mspect / wave;

		// Varianz
		double sspect = 0;

		// & spect minus mittel -> quadrieren -> summieren
		for (int jj = 0; jj < wave; jj++) {
			sspect = sspect + ((mspect - spect[jj]) * (mspect - spect[jj]));
		}

		// Varianz -> durch wave -1 dividieren -> Wurzelziehen
		sspect = Math.sqrt(sspect / (wave - 1));

		// SNV
		for (int jj = 0; jj < wave; jj++) {
			// Each value less the mean is divided by the standard deviation.
			spect[jj] = (float) ((spect[jj] - mspect) / sspect);
		}

		return (spect);
	}

	public float[] detrend(float[] spect, int wave) {

		float[] dwave = new float[2050];
		float[] sdwave = new float[2050];
		double[] ssdwave = new double[2050];
		double[] rwave = new double[2050];

		// Werte von Startwellennummer bis Stopwellennummer
		double s_dwave = 0;
		double ss_dwave = 0;
		double sss_dwave = 0;
		double s_spect = 0;
		double ss_spect = 0;
		double s_sp_dw = 0;

		for (int jj = 0; jj < wave; jj++) {
			// Indices are centered, so for wave = 3 they are -1, 0, 1 and their sum is zero. This
			// reduces coef to sum(x*d) / sum(d^2).
			dwave[jj] = jj - (wave - 1) / 2.0f;
			sdwave[jj] = dwave[jj] * dwave[jj];
			ssdwave[jj] = sdwave[jj] * sdwave[jj];

			// Sum details
			s_dwave += dwave[jj];
			ss_dwave += sdwave[jj];
			sss_dwave += (sdwave[jj] * sdwave[jj]);
			s_spect += spect[jj];
			ss_spect += (spect[jj] * spect[jj]);
			s_sp_dw += (spect[jj] * dwave[jj]);
		}

		// regression details
		double coef = ((double) wave * s_sp_dw - s_dwave * s_spect)
				/ ((double) wave * ss_dwave - s_dwave * s_dwave);
		double cons = (s_spect - coef * s_dwave) / (double) wave;
		double s_rwave = 0;
		// Residuals from the linear fit are reduced by the quadratic term d^2 * sum(r*d^2) /
		// sum(d^4). For example, [1, 0, 1] with wave 3 has coef 0, cons 2/3 and residuals 1/3,
		// -2/3, 1/3, so the result is [0, -2/3, 0]. The input array is overwritten.
		for (int jj = 0; jj < wave; jj++) {
			rwave[jj] = spect[jj] - (dwave[jj] * coef + cons);
			s_rwave += rwave[jj] * sdwave[jj];
		}

		s_rwave = s_rwave / sss_dwave;

		for (int jj = 0; jj < wave; jj++) {
			spect[jj] = (float) rwave[jj] - sdwave[jj] * (float) s_rwave;
		}

		return (spect);
	}

	/**
	 * export NIR-calibration file
	 * 
	 * @param Out
	 *            Name of calibration-file
	 * @throws IOException
	 * 
	 */

	// Calibration file is binary in NIR-Data-Structure
	public void Writenir(String Out) throws IOException {

		if (DEBUG > 0)
			System.out.println("WriteNIR");

		datasetlength = 0x180 + 4 * wavefp1;
		if ((datasetlength % 128) == 0)
			datasetlength = datasetlength / 128;
		else {
			datasetlength = datasetlength / 128;
			datasetlength++;
		}

		datasetlength = datasetlength * 128;
		// The size is the 0x380 header plus, per record, its length and a 16-byte name-table slot.
		// For 2 records of 700 points that is 896 + 3216 * 2 = 7328 bytes.
		int filesize = 0x380 + (datasetlength + 16) * all;
		ByteBuffer rwBuf = ByteBuffer.allocate(filesize);
		File file = new File(Out);
		if (file.exists())
			file.delete();
		FileChannel rwChannel = new RandomAccessFile(file, "rwd").getChannel();
		rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, filesize);

		rwBuf.order(ByteOrder.LITTLE_ENDIAN);
		rwBuf.position(0);

		// Type 2 marks a file with constants and type 1 one without. The deleted count is 0, so
		// reading back gives all == samples.
		if (const_no == 0)
			rwBuf.putShort((short) 1);
		else
			rwBuf.putShort((short) 2);

		rwBuf.putShort((short) all);
		rwBuf.putShort((short) 0);

		rwBuf.putShort((short) wavefp1);
		rwBuf.putShort((short) const_no);
		rwBuf.putShort((short) 0);
		rwBuf.putShort((short) 0);
		rwBuf.putShort((short) 0);
		rwBuf.putShort((short) 0);
		// file ID, where Readnir reads it
		rwBuf.position(18);
		String str = fileid;
		// Strings longer than 70 characters are cut to 69. A 70-character ID is written whole.
		if (str.length() > 70)
			str = str.substring(0, 69);
		rwBuf.put(str.getBytes());
		rwBuf.position(89);
		rwBuf.put(mn.getBytes());

		rwBuf.position(130);

		str = "Unknown";
		rwBuf.put(str.getBytes());

		rwBuf.position(151);

		rwBuf.put(sn.getBytes());
		rwBuf.position(160);

		// spectra sets
		rwBuf.putShort((short) (1));
		rwBuf.putShort((short) wavefp1);
		rwBuf.position(160 + 42);
		// spectra Data sets
		rwBuf.putShort((short) (1));
		rwBuf.putShort((short) (wavefp1));
		rwBuf.position(160 + 42);
		rwBuf.putShort((short) (1));
		rwBuf.position(160 + 44);
		rwBuf.putFloat(firstfp1);
		rwBuf.position(160 + 72);
		rwBuf.putFloat(spacefp1);
		rwBuf.position(160 + 100);
		rwBuf.putFloat(lastfp1);

		datasetlength = 0x180 + 4 * wavefp1;

		if ((datasetlength % 128) == 0) {
			datasetlength = datasetlength / 128;
		} else {
			datasetlength = datasetlength / 128;
			datasetlength++;
		}
		datasetlength = datasetlength * 128;

		// const names, where Readnir reads them
		for (int i = 0; i < const_no; i++) {
			rwBuf.position(0x180 + i * 16);
			rwBuf.put(const_name.get(i).getBytes());
		}

		rwBuf.position(0x380);
		// binary of NIR spectra
		for (int i = 0; i < all; i++) {

			if (DEBUG > 0)
				System.out.println(namesample.get(i));

			int pos = rwBuf.position();

			// Name Sample (protocol number and identification
			str = namesample.get(i);
			if (str.length() > 12)
				str = str.substring(0, 12);

			rwBuf.put(str.getBytes());

			rwBuf.position(pos + 29);

			str = sampleID[i];
			if (str.length() > 50)
				str = str.substring(0, 49);
			rwBuf.put(str.getBytes());

			rwBuf.position(pos + 0x100);
			for (int j = 0; j < wavefp1; j++) {
				rwBuf.putFloat(spect[i][j]);
			}

			// constants, in the last 128 bytes of the record
			rwBuf.position(pos + datasetlength - 128);
			for (int j = 0; j < const_no; j++) {
				rwBuf.putFloat(lab[i][j]);
			}

			// set position for new spectrum

			rwBuf.position(pos + datasetlength);
		}

		// put back sample name in the table
		for (int i = 0; i < all; i++) {
			int pos = rwBuf.position();
			str = namesample.get(i);
			if (str.length() > 12)
				str = str.substring(0, 12);
			rwBuf.put(str.getBytes());
			// set position for next name
			rwBuf.position(pos + 0x10);
		}
		int pos = rwBuf.position();

		rwBuf.limit(pos);

		rwChannel.close();

		file = null;

		if (DEBUG > 0)
			System.out.println("done ReadNIRSTD");
	}

	/**
	 * Starts a piecewise write by sizing and mapping the file for ns records of nw points, writing
	 * the header and leaving the static rwBuf at 0x380. The caller must set const_no and
	 * const_name beforehand, because they are written as the header's constant count and names. mn
	 * is set to the sn argument.
	 */
	public int Writenirhead(String Out, String sn, String fileID, int ns,
			int nw, float sw, float ew) throws IOException {

		if (DEBUG > 0)
			System.out.println("WriteNIRhead");

		String mn = sn;

		datasetlength = 0x180 + 4 * nw;
		if ((datasetlength % 128) == 0)
			datasetlength = datasetlength / 128;
		else {
			datasetlength = datasetlength / 128;
			datasetlength++;
		}
		datasetlength = datasetlength * 128;
		int filesize = 0x380 + (datasetlength + 16) * ns;
		rwBuf = ByteBuffer.allocate(filesize);
		file = new File(Out);

		if (file.exists())
			file.delete();

		rwChannel = new RandomAccessFile(file, "rwd").getChannel();
		rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, filesize);

		rwBuf.order(ByteOrder.LITTLE_ENDIAN);
		rwBuf.position(0);

		if (DEBUG > 0)
			System.out.println(rwBuf.limit() + " " + rwBuf.capacity());

		if (const_no == 0)
			rwBuf.putShort((short) 1);
		else
			rwBuf.putShort((short) 2);

		rwBuf.putShort((short) ns);
		rwBuf.putShort((short) 0);

		rwBuf.putShort((short) nw);
		rwBuf.putShort((short) const_no);

		// Offset 10 gets today's packed DOS date.
		rwBuf.putShort(DOSDate(new Date()));

		rwBuf.putShort((short) 0);

		rwBuf.putShort((short) 0);
		rwBuf.putShort((short) 0);

		rwBuf.position(18);
		String str = fileID;
		if (str.length() > 70)
			str = str.substring(0, 69);
		rwBuf.put(str.getBytes());

		rwBuf.position(89);
		rwBuf.put(mn.getBytes());

		rwBuf.position(130);
		str = "Unknown";
		rwBuf.put(str.getBytes());

		rwBuf.position(151);
		rwBuf.put(sn.getBytes());

		// spectra sets
		rwBuf.position(160);
		rwBuf.putShort((short) (1));
		rwBuf.putShort((short) nw);
		rwBuf.position(160 + 42);
		// spectra Data sets
		rwBuf.putShort((short) (1));
		rwBuf.putShort((short) (nw));
		rwBuf.position(160 + 42);
		rwBuf.putShort((short) (1));
		rwBuf.position(160 + 44);
		rwBuf.putFloat(sw);
		rwBuf.position(160 + 72);
		// Spacing is (ew - sw) / (nw - 1). For example, 1100 to 2498 over 700 points gives 1398 /
		// 699 = 2.0. With nw = 1 the float division by zero yields Infinity, or NaN when ew equals
		// sw.
		float wi = (ew - sw) / (nw - 1);
		rwBuf.putFloat(wi);
		rwBuf.position(160 + 100);
		rwBuf.putFloat(ew);

		// const names
		roBuf.position(0x180);
		for (int i = 0; i < const_no; i++) {
			rwBuf.position(0x180 + i * 16);
			str = const_name.get(i);
			rwBuf.put(str.getBytes());
		}

		rwBuf.position(0x380);

		if (DEBUG > 0)
			System.out.println(rwBuf.limit() + " " + rwBuf.capacity());

		// return end of header in bytes
		return 0x380;
	}

	/**
	 * export spectrum and constants to byte buffer
	 * 
	 * @throws IOException
	 */

	public int Writenirspect(String namesample, String ID1, String ID2,
			String ID3, int[] dates, float[] spec, int nw)
			throws IOException {
		// The instance const_no is set to 0 so the delegate's constant loop never touches the null
		// array. const_no stays 0 after the call.
		float[] lab = null;
		const_no=0;
		return (Writenirspect(namesample, ID1, ID2, ID3, dates, spec, nw, lab));
	}
	
	public int Writenirspect(String namesample, String ID1, String ID2,
			String ID3, int[] dates, float[] spec, int nw, float[] lab)
			throws IOException {
	

		// Writes one record at the current rwBuf position, so Writenirhead must run first to set
		// rwBuf and datasetlength. dates follow the Readnir convention, and the hour gets 2 added
		// back. For example, {2013, 6, 7, 10, 5, 3} becomes "2013-06-07 12:05:03".
		int pos = rwBuf.position();

		// Name Sample (protocol number and identification
		String out = dates[0] + "-";
		if (dates[1] < 10)
			out += "0";
		out += dates[1];
		out += "-";
		if (dates[2] < 10)
			out += "0";
		out += dates[2];
		out += " ";
		if (dates[3] < 10)
			out += "0";
		out += dates[3]+2;
		out += ":";
		if (dates[4] < 10)
			out += "0";
		out += dates[4];
		out += ":";
		if (dates[5] < 10)
			out += "0";
		out += dates[5];

		String pattern = "yyyy-MM-dd HH:mm:ss";	
		SimpleDateFormat tF = new SimpleDateFormat(pattern);
		Date date=null;
		// The date is parsed in the default time zone. If parsing fails, the trace is printed and
		// date stays null, so the DOSDate call below throws NullPointerException.
		try {
			date = tF.parse(out);
		} catch (ParseException e) {
		
				e.printStackTrace();
		}
		String str = namesample;
		if (str.length() > 12)
			str = str.substring(0, 12);

		rwBuf.put(str.getBytes());

		// pos + 16 holds the packed date that Readnir reads into datesample. The three IDs follow
		// at 29, 79 and 129, each cut to 49 characters if longer than 50.
		rwBuf.position(pos + 16);
		rwBuf.putShort(DOSDate(date));

		rwBuf.position(pos + 29);

		str = ID1;
		if (str.length() > 50)
			str = str.substring(0, 49);
		rwBuf.put(str.getBytes());

		rwBuf.position(pos + 29 + 50);

		str = ID2;
		if (str.length() > 50)
			str = str.substring(0, 49);
		rwBuf.put(str.getBytes());

		rwBuf.position(pos + 29 + 100);

		str = ID3;
		if (str.length() > 50)
			str = str.substring(0, 49);
		rwBuf.put(str.getBytes());

		// Epoch seconds go to 0xD6 (214), where Readnir reads them. Then come the spectrum at
		// 0x100 and the constants in the last 128 bytes. The return value is the next record's
		// offset.
		rwBuf.position(pos + 0xD6);
		rwBuf.putInt(((int) (date.getTime()/1000)));

		// Fill spectra record
		rwBuf.position(pos + 0x100);
		for (int j = 0; j < nw; j++) {
			rwBuf.putFloat(spec[j]);
		}

	
		// Fill constants record
		rwBuf.position(pos + datasetlength - 128);
		for (int j = 0; j < const_no; j++) {
			rwBuf.putFloat(lab[j]);
		}
		
		// Go to next record
		rwBuf.position(pos + datasetlength);
		return (pos + datasetlength);
	}

	/**
	 * pack a date into the DOS date format (years since 1980, month, day)
	 */
	private short DOSDate(Date date) {
		short workDate;
		int day;
		int month;
		int year;

		// Year since 1980 occupies bits 9 to 15, the month bits 5 to 8 and the day bits 0 to 4.
		// For example, 7 June 2013 packs to 33 << 9 | 6 << 5 | 7 = 17095.
		year = date.getYear() - 80;
		month = date.getMonth() + 1;
		day = date.getDate();

		workDate = (short) (year << 9);
		workDate = (short) (workDate | ((month & 0x000F) << 5));
		workDate = (short) (workDate | (day & 0x001F));

		return workDate;
	}
	
	/**
	 * export NIR samplenames after the spectral records
	 * 
	 * @throws IOException
	 * 
	 */

	// Calibration file is binary in NIR-Data-Structure
	public int Writenirfoot(ArrayList<String> namelist, int ns) throws IOException {

		// put back sample name in the table
		for (int i = 0; i < ns; i++) {
			int pos = rwBuf.position();
			String str = namelist.get(i);
			if (str.length() > 12)
				str = str.substring(0, 12);
			rwBuf.put(str.getBytes());
			// set position for next name
			rwBuf.position(pos + 0x10);
		}
		int pos = rwBuf.position();

		rwBuf.limit(pos);
		rwBuf = null;
		rwChannel.close();
		
		file = null;
		// A mapped region stays attached to the file until its buffer is collected, so references
		// are dropped and a collection is requested.
		System.gc();

		if (DEBUG > 0)
			System.out.println("done WriteNIR");

		return (0);
	}
	
	/**
	 * cuts the trailing zero bytes of a *.nir file (keeping a multiple of 16
	 * bytes) and replaces the file
	 */
	public int CorrectNIRhead(String Out, int ns) throws IOException {

		if (DEBUG > 0)
			System.out.println("CorrectNIRhead");
		
		ByteBuffer roBuf=null;
		
		file = new File(Out);
		
		file.exists();
		
		rwChannel = new RandomAccessFile(file, "rwd").getChannel();
		int filesize = (int) rwChannel.size();
		roBuf = ByteBuffer.allocate(filesize);	
		roBuf = rwChannel.map(FileChannel.MapMode.READ_ONLY, 0, filesize);
		int pos=0;
		roBuf.order(ByteOrder.LITTLE_ENDIAN);
		// The scan walks backward from the end, one byte per zero. At the first nonzero byte, pos
		// is the position after it, rounded up to the next multiple of 16, always strictly upward.
		// For example, a last nonzero byte at index 100 gives 101 and then 112, and one at index
		// 95 gives 96 and then also 112. An all-zero file leaves pos at 0.
		roBuf.position(roBuf.capacity());
		while(roBuf.position() > 0) {
			  roBuf.position(roBuf.position()-1);
		      byte in = roBuf.get();
		      if (in != 0) {
		    	  pos=roBuf.position();
		    	  pos=((pos/16)+1)*16; 
		    	  break;
		      }
		      roBuf.position(roBuf.position()-1);
		        }
		
		// The first pos bytes are copied into Out + ".nir". The original is then deleted and the
		// copy renamed over it, and -1 is returned if either step fails.
		File file1 = new File(Out+".nir");
		FileChannel rwChannel1 = new RandomAccessFile(file1, "rwd").getChannel();
		rwBuf = ByteBuffer.allocate(pos);
		rwBuf = rwChannel1.map(FileChannel.MapMode.READ_WRITE, 0, pos);	
		 
		System.out.println(roBuf.position()+"-"+roBuf.capacity());
		roBuf.position(0);
		// Rounding up may pass the end of the file; the rest of the copy stays zero.
		for (int i=0;i<Math.min(pos, filesize);i++){	 
		rwBuf.put(roBuf.get());
		
		}
		
		roBuf = null;
		rwBuf = null;
		rwChannel.close();
		rwChannel1.close();
		
		// Both mappings are released before the delete, since a mapped file can remain in use
		// until its buffer is collected.
		System.gc();
		
		if (!file.delete() || !file1.renameTo(file))
			return (-1);
		
		file = null;
		file1 = null;
		System.gc();

		if (DEBUG > 0)
			System.out.println("done WriteNIR");

		return (0);
	}

}
