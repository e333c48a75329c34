package JCamp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Reads JCAMP-DX 4.24 files: the labelled data records ##TITLE, ##XUNITS, ##YUNITS, ##RESOLUTION,
 * ##FIRSTX, ##LASTX, ##NPOINTS, ##XFACTOR, ##YFACTOR and the table ##XYDATA=(X++(Y..Y)) in AFFN
 * or in the compressed ASDF forms (SQZ, DIF, DUP). A file with ##BLOCKS holds one spectrum per
 * block. All fields are static and hold the last file read.
 */
public class JCamp_2 {

	public static int DEBUG = 0;

	public static int ns = 0;
	public static int nw = 0;
	public static double sw = 0.0;
	public static double ew = 0.0;
	public static double wi = 0.0;
	public static double res = 0.0;
	public static String sn = "";
	public static int xtype = 0;
	public static int ytype = 0;

	public static float[][] spect = null;

	public JCamp_2() {
	}

	/**
	 * Reads the header fields of a file. The values are read too, but only getSpectra keeps them.
	 */
	public int readJChead(String jcfile) {
		return read(jcfile);
	}

	/**
	 * Reads a file with all its spectra into spect[ns][nw].
	 */
	public static int getSpectra(String jcfile) {
		return read(jcfile);
	}

	private static int read(String jcfile) {
		ArrayList<float[]> spectra = new ArrayList<float[]>();
		ns = 0;
		res = 0.0;
		sn = "";
		double xfactor = 1.0, yfactor = 1.0;
		ArrayList<Double> table = null;
		boolean dif = false;
		try {
			for (String line : Files.readAllLines(Paths.get(jcfile), StandardCharsets.ISO_8859_1)) {
				if (line.startsWith("##")) {
					if (table != null) {
						spectra.add(toSpectrum(table, yfactor));
						table = null;
					}
					String label = line.substring(2, line.indexOf('=')).toUpperCase().replaceAll("[\\s\\-/_]", "");
					String value = line.substring(line.indexOf('=') + 1).trim();
					String uvalue = value.toUpperCase();
					if (label.equals("TITLE") && sn.length() == 0)
						sn = value;
					else if (label.equals("XUNITS"))
						xtype = uvalue.equals("1/CM") ? 1 : uvalue.equals("MICROMETERS") ? 2 : uvalue.equals("NANOMETERS") ? 3 : 0;
					else if (label.equals("YUNITS"))
						ytype = uvalue.equals("ABSORBANCE") ? 2 : uvalue.equals("LOG(1/R)") ? 10
								: uvalue.equals("TRANSMITTANCE") ? 128 : uvalue.equals("REFLECTANCE") ? 129 : 0;
					else if (label.equals("RESOLUTION"))
						res = Double.parseDouble(value);
					else if (label.equals("FIRSTX"))
						sw = Double.parseDouble(value);
					else if (label.equals("LASTX"))
						ew = Double.parseDouble(value);
					else if (label.equals("NPOINTS"))
						nw = Integer.parseInt(value);
					else if (label.equals("XFACTOR"))
						xfactor = Double.parseDouble(value);
					else if (label.equals("YFACTOR"))
						yfactor = Double.parseDouble(value);
					else if (label.equals("XYDATA")) {
						table = new ArrayList<Double>();
						dif = false;
					}
				} else if (table != null && line.trim().length() > 0) {
					dif = decodeLine(line, table, dif);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		if (table != null)
			spectra.add(toSpectrum(table, yfactor));
		ns = spectra.size();
		spect = spectra.toArray(new float[ns][]);
		wi = (ew - sw) / (nw - 1.0);
		if (DEBUG > 0)
			System.out.println("JCAMP: " + ns + " " + nw + " " + sw + "-" + ew + " " + sn + " " + xfactor);
		return 0;
	}

	private static float[] toSpectrum(ArrayList<Double> table, double yfactor) {
		float[] y = new float[table.size()];
		for (int j = 0; j < y.length; j++)
			y[j] = (float) (table.get(j) * yfactor);
		return y;
	}

	/**
	 * Decodes one line of an (X++(Y..Y)) table and adds its y values to table. The first value
	 * of a line is its x value. When the line before ended in DIF form, the first y value only
	 * checks the last one and is not added. Returns whether this line ends in DIF form.
	 */
	static boolean decodeLine(String line, ArrayList<Double> table, boolean checkvalue) {
		ArrayList<String> tokens = new ArrayList<String>();
		StringBuffer b = new StringBuffer("");
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			boolean exponent = (c == 'E' || c == 'e') && b.length() > 0 && isAffn(b.charAt(0))
					&& i + 1 < line.length() && (line.charAt(i + 1) == '+' || line.charAt(i + 1) == '-');
			if (Character.isDigit(c) || c == '.' || exponent) {
				b.append(c);
				if (exponent)
					b.append(line.charAt(++i));
				continue;
			}
			if (b.length() > 0)
				tokens.add(b.toString());
			b = new StringBuffer("");
			if (c != ' ' && c != ',' && c != ';' && c != '\t')
				b.append(c);
		}
		if (b.length() > 0)
			tokens.add(b.toString());

		double last = 0.0, delta = 0.0;
		boolean lastdif = false;
		for (int t = 1; t < tokens.size(); t++) {
			String token = tokens.get(t);
			char c = token.charAt(0);
			String digits = token.substring(1);
			if ("STUVWXYZs".indexOf(c) >= 0) {
				int count = "STUVWXYZs".indexOf(c) + 1;
				count = Integer.parseInt(count + digits);
				for (int k = 1; k < count; k++) {
					if (lastdif)
						last += delta;
					table.add(last);
				}
				continue;
			}
			if ("JKLMNOPQR%jklmnopqr".indexOf(c) >= 0) {
				delta = Double.parseDouble(sign(c, "%JKLMNOPQR", "jklmnopqr") + digits);
				last += delta;
				lastdif = true;
			} else {
				if ("@ABCDEFGHIabcdefghi".indexOf(c) >= 0)
					last = Double.parseDouble(sign(c, "@ABCDEFGHI", "abcdefghi") + digits);
				else
					last = Double.parseDouble(token);
				lastdif = false;
			}
			if (t == 1 && checkvalue)
				continue;
			table.add(last);
		}
		return lastdif;
	}

	private static boolean isAffn(char c) {
		return Character.isDigit(c) || c == '.' || c == '+' || c == '-';
	}

	/**
	 * The signed first digit of an ASDF character: its index in pos (0..9) or minus its index+1
	 * in neg.
	 */
	private static String sign(char c, String pos, String neg) {
		if (pos.indexOf(c) >= 0)
			return "" + pos.indexOf(c);
		return "-" + (neg.indexOf(c) + 1);
	}
}
