/*
 * Writes small input files in each format the converter reads, with all spectrum values taken from
 * value(k, j), so that tests can compute the expected numbers again. Binary layouts are built in
 * little-endian ByteBuffers and then written whole. The .spc, .nir and .svf files go through the
 * Grams_2, Isi and Ucal_2 writers, which are set up through static fields first, so these calls
 * must run one after another. main writes one full set into a given folder.
 */
package application;

import Grams.Grams_2;

import Ucal.Ucal_2;

import isi.Isi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Makes input files of every format in a folder, for the tests and for trying the program by
 * hand: java -cp ... application.SampleFiles FOLDER
 */
public class SampleFiles {

	/**
	 * The time stamp given to every writer that takes one, as year, month, day, hour, minute and
	 * second.
	 */
	public static final int[] DATE = { 2024, 3, 5, 14, 30, 0 };

	public static void main(String[] args) throws IOException {
		// The folder is the first argument; without one, args[0] throws
		// ArrayIndexOutOfBoundsException.
		File dir = new File(args[0]);
		dir.mkdirs();
		// Unlike MenuTest, each file here holds a single spectrum, with k = f.
		for (int f = 1; f <= 3; f++)
			spc(new File(dir, "s" + f + ".spc"), 1, 700, 1100, 2498, "Sample " + f, f);
		// 600 points with step 2 end at 1100 + 2 × 599 = 2298, just as 700 points end at 2498.
		spc(new File(dir, "other.spc"), 1, 600, 1100, 2298, "Other", 4);
		text(new File(dir, "list.cfl"), "name,Protein,Fat\ns1.spc,12.5,3.1\ns2.spc,13.5,3.2\ns3.spc,14.5,3.3\n");
		text(new File(dir, "affn.jdx"), jcamp(false));
		text(new File(dir, "difdup.dx"), jcamp(true));
		opus(new File(dir, "o1.0"), 500, 4000, 9990, "Opus A");
		opus(new File(dir, "o2.1"), 500, 4000, 9990, "Opus B");
		nircal(new File(dir, "three.xml"), 3, 100);
		us(new File(dir, "table.00D"), 3, 50);
		spectra(new File(dir, "a.spectra"), "A1", 100);
		spectra(new File(dir, "b.spectra"), "B1", 100);
		csv(new File(dir, "table.csv"), 3, 50, ";");
		text(new File(dir, "keep.zsm"), "1200 1300\n");
		nir(new File(dir, "nir.nir"), 2, 700);
		svf(new File(dir, "svf.svf"), 2, 700);
	}

	/** A smooth absorbance-like value of point j of spectrum k. */
	public static float value(int k, int j) {
		// k raises the level by 0.1 per spectrum, and j adds a sine of amplitude 0.3; for example,
		// value(0, 0) = 0.5.
		return (float) (0.5 + 0.1 * k + 0.3 * Math.sin(j / 40.0));
	}

	public static float[][] values(int ns, int nw, int k) {
		// Row i is spectrum k + i, so values(2, 700, 2)[1] equals values(3, 700, 3)[0].
		float[][] v = new float[ns][nw];
		for (int i = 0; i < ns; i++)
			for (int j = 0; j < nw; j++)
				v[i][j] = value(k + i, j);
		return v;
	}

	public static void text(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A Grams file of ns spectra in nm and absorbance. */
	public static void spc(File file, int ns, int nw, double firstx, double lastx, String sn, int k) throws IOException {
		// The writer's settings are static and stay as they are until changed, so every call sets
		// all of them again, including type_uneven, which other code may leave true.
		Grams_2.xtype = 3;
		Grams_2.ytype = 2;
		Grams_2.type_uneven = false;
		Grams_2.res = 4.0;
		Grams_2.sn = sn;
		Grams_2.source = "SS2500";
		Grams_2.footer = "";
		Grams_2.ave = 32;
		Grams_2.inttime = 0.5;
		Grams_2.writeMultiSPC(file.getPath(), nw, ns, firstx, lastx, values(ns, nw, k), DATE, new float[nw]);
	}

	/** The same 20 points, 1100 to 1138 nm, as an AFFN table or in DIF/DUP form. */
	public static String jcamp(boolean asdf) {
		// In the AFFN table each line starts with the x of its first value, followed by y values
		// in units of YFACTOR 0.001; both lines hold 10 values, and 20 points with step 2 end at
		// 1138.
		String table = asdf ? "1100E00J0V%TNTJ0\n1120E60J0n%TJ5K0j0V\n1140E60\n"
				: "1100 500 510 520 530 540 540 540 545 550 560\n1120 570 565 565 565 580 600 590 580 570 560\n";
		return "##TITLE=" + (asdf ? "Difdup" : "Affn") + "\n##JCAMP-DX=4.24\n##DATA TYPE=NEAR INFRARED SPECTRUM\n"
				+ "##XUNITS=NANOMETERS\n##YUNITS=ABSORBANCE\n##RESOLUTION=4\n##FIRSTX=1100\n##LASTX=1138\n"
				+ "##XFACTOR=1\n##YFACTOR=0.001\n##NPOINTS=20\n##XYDATA=(X++(Y..Y))\n" + table + "##END=\n";
	}

	/**
	 * The table's y values scaled by YFACTOR, for example 545 × 0.001 = 0.545.
	 */
	public static final float[] JCAMP = { 0.5f, 0.51f, 0.52f, 0.53f, 0.54f, 0.54f, 0.54f, 0.545f, 0.55f, 0.56f, 0.57f,
			0.565f, 0.565f, 0.565f, 0.58f, 0.6f, 0.59f, 0.58f, 0.57f, 0.56f };

	/** An OPUS file: an absorbance spectrum in cm-1 with its data status, sample and optics blocks. */
	public static void opus(File file, int nw, double firstx, double lastx, String sn) throws IOException {
		// param picks each value's encoding from its Java type: Integer, Double or String.
		ByteBuffer status = param(new Object[] { "DPF", 1, "NPT", nw, "FXV", firstx, "LXV", lastx, "CSF", 1.0,
				"DXU", "WN", "DAT", "05/03/2024", "TIM", "14:30:00.000 (GMT+1)" });
		ByteBuffer sample = param(new Object[] { "SNM", sn });
		ByteBuffer optics = param(new Object[] { "RES", 8.0 });
		// nw floats of value(0, j), 4 bytes each.
		ByteBuffer data = ByteBuffer.allocate(4 * nw).order(ByteOrder.LITTLE_ENDIAN);
		for (int j = 0; j < nw; j++)
			data.putFloat(value(0, j));
		ByteBuffer[] blocks = { status, data, sample, optics };
		// One type word for each block, in the same order as blocks.
		int[] types = { 31 | 4 << 8, 15 | 4 << 8, 160, 96 };
		// The size adds a 24-byte header, a 12-byte directory entry for each of the 4 blocks, and
		// the blocks themselves.
		ByteBuffer b = ByteBuffer.allocate(24 + 12 * 4 + status.capacity() + data.capacity() + sample.capacity()
				+ optics.capacity()).order(ByteOrder.LITTLE_ENDIAN);
		// The header fields take 4 + 8 + 4 + 4 + 4 = 24 bytes, which is where the directory
		// begins.
		b.putInt(0xFEFE0A0A).putDouble(920622.0).putInt(24).putInt(4).putInt(4);
		int offset = 24 + 12 * 4;
		for (int i = 0; i < 4; i++) {
			// Each entry holds the type, the length in 4-byte words and the byte offset; offsets
			// run on from 72, so data starts at 72 plus the status block's length.
			b.putInt(types[i]).putInt(blocks[i].capacity() / 4).putInt(offset);
			offset += blocks[i].capacity();
		}
		for (ByteBuffer block : blocks)
			b.put(block.array());
		Files.write(file.toPath(), b.array());
	}

	/** An OPUS parameter block from name/value pairs, closed by END. */
	static ByteBuffer param(Object[] p) {
		// A block larger than 1024 bytes makes put throw BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < p.length; i += 2) {
			// The name is written as bytes with a 0 terminator.
			b.put(((String) p[i]).getBytes()).put((byte) 0);
			// Each value follows two shorts, a type code and its size in 2-byte units: an int of 4
			// bytes gives size 2, and a double of 8 bytes gives size 4.
			if (p[i + 1] instanceof Integer)
				b.putShort((short) 0).putShort((short) 2).putInt((Integer) p[i + 1]);
			else if (p[i + 1] instanceof Double)
				b.putShort((short) 1).putShort((short) 4).putDouble((Double) p[i + 1]);
			else {
				// Strings are zero-padded to a multiple of 4 with at least one zero byte: "Opus A"
				// has 6 chars and becomes 8 bytes, size 4.
				byte[] s = Arrays.copyOf(((String) p[i + 1]).getBytes(), (((String) p[i + 1]).length() / 4 + 1) * 4);
				b.putShort((short) 2).putShort((short) (s.length / 2)).put(s);
			}
		}
		// END, its terminator and a zero int close the block.
		b.put("END".getBytes()).put((byte) 0).putInt(0);
		// The array is cut to the written bytes, so capacity is the block's real length, which
		// opus uses for offsets and sizes.
		return ByteBuffer.wrap(Arrays.copyOf(b.array(), b.position())).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A NIRCal file of ns spectra in cm-1. */
	public static void nircal(File file, int ns, int nw) throws IOException {
		StringBuffer b = new StringBuffer("<?xml version=\"1.0\"?>\n<nircal serial=\"4711\">\n");
		for (int i = 0; i < ns; i++) {
			// The step is 10, so 100 points end at 4000 + 10 × 99 = 4990.
			b.append("  <spectrum sample=\"N" + (i + 1) + "\" firstx=\"4000\" lastx=\"" + (4000 + 10 * (nw - 1)) + "\">");
			for (int j = 0; j < nw; j++)
				b.append(value(i, j) + " ");
			b.append("</spectrum>\n");
		}
		text(file, b.append("</nircal>\n").toString());
	}

	/** A *.00D table of ns samples and nv variables named "1100 nm", "1102 nm", ... */
	public static void us(File file, int ns, int nv) throws IOException {
		// 20 bytes for each name leaves room for a short length and a name such as "1100 nm" (9
		// bytes); the unused rest is cut off when the file is written.
		ByteBuffer b = ByteBuffer.allocate(8 + 20 * (nv + ns) + 4 * nv * ns).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(nv).putInt(ns);
		// Variable names come first, then the sample names U1, U2, ..., each as a short length
		// followed by its bytes, and then ns rows of nv floats.
		for (int j = 0; j < nv; j++)
			b.putShort((short) ((1100 + 2 * j) + " nm").length()).put(((1100 + 2 * j) + " nm").getBytes());
		for (int i = 0; i < ns; i++)
			b.putShort((short) ("U" + (i + 1)).length()).put(("U" + (i + 1)).getBytes());
		for (int i = 0; i < ns; i++)
			for (int j = 0; j < nv; j++)
				b.putFloat(value(i, j));
		Files.write(file.toPath(), Arrays.copyOf(b.array(), b.position()));
	}

	public static void spectra(File file, String series, int nw) throws IOException {
		// key=value header lines, then one value per line.
		StringBuffer b = new StringBuffer("serial=SN1234\nseries=" + series + "\nfirstx=4000\nlastx="
				+ (4000 + 10 * (nw - 1)) + "\n");
		for (int j = 0; j < nw; j++)
			b.append(value(0, j) + "\n");
		text(file, b.toString());
	}

	/** A CSV table: a header "name;1100;1102..." and one line a sample. */
	public static void csv(File file, int ns, int nv, String sep) throws IOException {
		StringBuffer b = new StringBuffer("name");
		// Column headers are the x values 1100 + 2j.
		for (int j = 0; j < nv; j++)
			b.append(sep + (1100 + 2 * j));
		for (int i = 0; i < ns; i++) {
			b.append("\nC" + (i + 1));
			for (int j = 0; j < nv; j++)
				b.append(sep + value(i, j));
		}
		text(file, b.append("\n").toString());
	}

	/** An ISI *.nir file of ns spectra 1100 to 2498 nm with two constants. */
	public static void nir(File file, int ns, int nw) throws IOException {
		// const_no is set on the instance, but const_name is static and shared.
		Isi isi = new Isi(nw, ns);
		isi.const_no = 2;
		Isi.const_name = new ArrayList<String>(Arrays.asList("Protein", "Fat"));
		// The header comes first, then one Writenirspect for each spectrum, then the footer with
		// all names.
		isi.Writenirhead(file.getPath(), "SER1", "ID", ns, nw, 1100f, 1100f + 2 * (nw - 1));
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < ns; i++) {
			names.add("I" + (i + 1));
			// Spectrum i gets the constants 10 + i and 2 + i.
			isi.Writenirspect(names.get(i), "", "", "", DATE, values(ns, nw, 0)[i], nw, new float[] { 10f + i, 2f + i });
		}
		isi.Writenirfoot(names, ns);
	}

	/** An SVF file of ns spectra 1100 to 2498 nm with one constant. */
	public static void svf(File file, int ns, int nw) throws IOException {
		Ucal_2 uc = new Ucal_2(nw, ns);
		// nc and const_name_l are static; const_name_l[0] gains another "Moisture" on every call.
		Ucal_2.nc = 1;
		Ucal_2.const_name_l[0].add("Moisture");
		uc.writeFileHeader(file.getPath(), "SVF1", "ID", ns, nw, 1100f, 1100f + 2 * (nw - 1));
		for (int i = 0; i < ns; i++) {
			// lab is static and is read by writeSpec, so it must be set before each spectrum.
			Ucal_2.lab = new float[] { 5f + i };
			uc.writeSpec("V" + (i + 1), "", "", DATE, values(ns, nw, 0)[i], nw);
		}
		uc.writefoot(ns);
	}
}
