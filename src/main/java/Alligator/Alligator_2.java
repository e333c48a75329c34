package Alligator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Reads *.spectra files: text with the lines "serial=...", "series=...", "firstx=..." and
 * "lastx=..." (cm-1), followed by the values of the spectrum, one or more a line.
 */
public class Alligator_2 {

	public int ns = 0;
	public int nw = 0;
	public double firstx = 0.0;
	public double lastx = 0.0;
	public String sn = "";
	public String serie = "";
	public float[] spect = null;

	/**
	 * Reads the fields and the values of a file. Returns 0, or -1 when it cannot be read.
	 */
	public int readSpectraHead(String spectrafile) {
		ArrayList<Float> values = new ArrayList<Float>();
		try {
			for (String line : Files.readAllLines(Paths.get(spectrafile), StandardCharsets.UTF_8)) {
				String value = line.substring(line.indexOf('=') + 1).trim();
				if (line.startsWith("serial="))
					sn = value;
				else if (line.startsWith("series="))
					serie = value;
				else if (line.startsWith("firstx="))
					firstx = Double.parseDouble(value);
				else if (line.startsWith("lastx="))
					lastx = Double.parseDouble(value);
				else if (line.trim().length() > 0)
					for (String v : line.trim().split("\\s+"))
						values.add(Float.parseFloat(v));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		ns = 1;
		nw = values.size();
		spect = new float[nw];
		for (int j = 0; j < nw; j++)
			spect[j] = values.get(j);
		return 0;
	}
}
