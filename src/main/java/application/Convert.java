package application;

import ASCII.Ascii;

import Alligator.Alligator_2;

import Grams.Grams_2;

import JCamp.JCamp_2;

import Nircal.Nircal_2;

import Opus.Opus_2;

import Ucal.Ucal_2;

import Us.Us_2;

import isi.Isi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The conversion task: reads every spectrum of the loaded files, applies mask, x and y
 * transformation and interpolation when transform is on, asks for the output file and writes all
 * spectra into it. Messages and the end button work as in WriteMulti.
 */
public class Convert extends WriteMulti {

	public int outformat = 0;
	public int cut = 0;
	public int DEBUG = 0;
	public int maxdp = 0;
	public int maxspc = 0;
	public boolean manipu = false;
	public double mpfac = 1.0;
	public double mpadd = 0.0;
	public boolean mpint = false;
	public boolean mpoint = false;
	public boolean mpreref = false;
	public boolean mpreref2 = false;
	public String mani_std = "";
	public boolean mani_stdsub = false;
	public boolean transpose = false;
	public String sep = "\t";
	public boolean SS2500 = false;
	public boolean y100 = false;

	public int informat = 0;
	public boolean transform = false;
	public int x_trans = 0;
	public int y_trans = 0;
	public int inter = 0;
	public float ifirstx = 0;
	public float ilastx = 0;
	public float ispacing = 0;
	public int idp = 0;
	public String[] OutFilterName = null;
	public String[] OutFilterExtension = null;
	public int spcnc = 0;
	public ArrayList<String> spc_cnames = null;
	public double[][] spclab = null;
	public USliste usl = null;
	public Nircal_2 NCspc = null;
	public double spacing = 0.0;
	public String m_sfilter = "";
	public boolean m_usefilter = false;
	public Stage primaryStage = null;
	public List<ExtensionFilter> ef2 = null;

	/** What was read: one entry per spectrum, and the x values of all. */
	ArrayList<float[]> spectra = new ArrayList<float[]>();
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<Boolean> fromFileName = new ArrayList<Boolean>();
	ArrayList<int[]> dates = new ArrayList<int[]>();
	ArrayList<float[]> labs = new ArrayList<float[]>();
	ArrayList<String> cnames = new ArrayList<String>();
	String serial = "";
	String fileID = "";
	double[] x = null;
	boolean uneven = false;

	public Convert(ProgressBar pb, Button endButton, String fileNames[], String filePath, int outformat, int cut,
			int DEBUG, int maxdp, int maxspc, boolean manipu, double mpfac, double mpadd, boolean mpint,
			boolean mpoint, boolean mpreref, boolean mpreref2, String mani_std, boolean mani_stdsub,
			boolean transpose, String sep, boolean SS2500, boolean y100) {
		super(pb, endButton, fileNames, filePath, 0, 0);
		this.outformat = outformat;
		this.cut = cut;
		this.DEBUG = DEBUG;
		this.maxdp = maxdp;
		this.maxspc = maxspc;
		this.manipu = manipu;
		this.mpfac = mpfac;
		this.mpadd = mpadd;
		this.mpint = mpint;
		this.mpoint = mpoint;
		this.mpreref = mpreref;
		this.mpreref2 = mpreref2;
		this.mani_std = mani_std;
		this.mani_stdsub = mani_stdsub;
		this.transpose = transpose;
		this.sep = sep;
		this.SS2500 = SS2500;
		this.y100 = y100;
	}

	@Override
	public void run() {
		try {
			read();
			transformations();
			String out = OnSave();
			if (out != null) {
				if (outformat == 1 || outformat == 4)
					OnFrage();
				write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			OnMessage(e.toString());
		}
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				endButton.setText(Messages.getString("Spectra_Converter_811"));
				endButton.setDisable(false);
			}
		});
	}

	/**
	 * Reads every spectrum of every file for the input format.
	 */
	void read() throws IOException {
		double firstx = 0.0, lastx = 0.0;
		for (int i = 0; i < fileNames.length; i++) {
			updateProgress(i, 2 * fileNames.length);
			String file = filePath + File.separator + fileNames[i];
			if (informat == 0) {
				if (Grams_2.getSpectra(file) < 0)
					throw new IOException("Can't read " + file);
				for (int ii = 0; ii < Grams_2.ns; ii++) {
					float[] lab = new float[spcnc];
					for (int j = 0; j < spcnc && spclab != null; j++)
						lab[j] = (float) spclab[i][j];
					add(Grams_2.spect[ii], Grams_2.sn, fileNames[i], Grams_2.dates, lab);
				}
				firstx = Grams_2.sw;
				lastx = Grams_2.ew;
				if (Grams_2.type_uneven)
					x = toDouble(Grams_2.xdata);
				if (spclab != null)
					cnames = spc_cnames;
			} else if (informat == 1) {
				Isi isi = new Isi(maxdp, maxspc);
				Isi.namesample.clear();
				Isi.const_name.clear();
				if (isi.Readnir(file) != 0)
					throw new IOException("Can't read " + file);
				for (int ii = 0; ii < Isi.all; ii++)
					add(Arrays.copyOf(isi.spect[ii], isi.wavefp1), Isi.namesample.get(ii), fileNames[i],
							isi.dates[ii], Arrays.copyOf(isi.lab[ii], isi.const_no));
				cnames = new ArrayList<String>(Isi.const_name.subList(0, isi.const_no));
				serial = Isi.sn;
				firstx = isi.firstfp1;
				lastx = isi.lastfp1;
			} else if (informat == 2) {
				JCamp_2.getSpectra(file);
				for (int ii = 0; ii < JCamp_2.ns; ii++)
					add(JCamp_2.spect[ii], JCamp_2.sn, fileNames[i], fileDate(file), new float[0]);
				firstx = JCamp_2.sw;
				lastx = JCamp_2.ew;
			} else if (informat == 3) {
				new Opus_2(maxdp);
				if (Opus_2.ReadOpusSpc(file) != 0)
					throw new IOException("Can't read " + file);
				add(Opus_2.spect, Opus_2.sn, fileNames[i], Opus_2.dates, new float[0]);
				firstx = Opus_2.firstx;
				lastx = Opus_2.lastx;
			} else if (informat == 4) {
				Ucal_2 uc = new Ucal_2(maxdp, maxspc);
				Ucal_2.namesample.clear();
				uc.getFileHeader(file);
				if (uc.getSpectra(file) != 0)
					throw new IOException(Ucal_2.errormsg);
				for (int ii = 0; ii < Ucal_2.sns; ii++)
					add(Arrays.copyOf(Ucal_2.spect_l[ii], Ucal_2.snw), Ucal_2.namesample.get(ii),
							fileNames[i], Ucal_2.dates[ii], Arrays.copyOf(Ucal_2.lab_l[ii], Ucal_2.snc));
				cnames = new ArrayList<String>(Ucal_2.const_name_l[0].subList(0, Ucal_2.snc));
				serial = Ucal_2.ssn;
				firstx = Ucal_2.ssw;
				lastx = Ucal_2.sew;
			} else if (informat == 5) {
				Us_2 us = new Us_2(0);
				us.ReadUS(file);
				for (int ii = 0; ii < us.ns; ii++)
					add(Arrays.copyOfRange(us.data[ii], USliste.dpfirstx - 1, USliste.dplastx),
							us.namesample.get(ii), fileNames[i], fileDate(file), new float[0]);
				columns(us.namevariable);
			} else if (informat == 6) {
				// The columns are taken as OnAdd took them from the names: the sample-name column
				// first, then the dropped columns, then the range.
				Ascii asc = new Ascii();
				asc.sep = sep;
				asc.readAscii(file, true, false);
				ArrayList<String> header = asc.namevariable;
				int samples = asc.ns;
				asc.readAsciiStart(file);
				for (int r = 0; r < samples; r++) {
					asc.readAsciiLine();
					ArrayList<String> row = new ArrayList<String>(asc.spect);
					String name = drop(row);
					float[] spec = new float[USliste.dplastx - USliste.dpfirstx + 1];
					for (int j = 0; j < spec.length; j++)
						spec[j] = Float.parseFloat(row.get(USliste.dpfirstx - 1 + j));
					add(spec, name, fileNames[i], fileDate(file), new float[0]);
				}
				asc.readAsciiEnd();
				drop(header);
				columns(header);
			} else if (informat == 11) {
				for (int ii = 0; ii < NCspc.spectra.size(); ii++) {
					NCspc.getdata(ii);
					add(NCspc.spect, Nircal_2.samplename, fileNames[i], fileDate(file), new float[0]);
				}
				serial = Nircal_2.sn;
				firstx = NCspc.firstx;
				lastx = NCspc.lastx;
			} else if (informat == 12) {
				Alligator_2 alligator = new Alligator_2();
				if (alligator.readSpectraHead(file) != 0)
					throw new IOException("Can't read " + file);
				add(alligator.spect, "", fileNames[i], fileDate(file), new float[0]);
				serial = alligator.sn;
				firstx = alligator.firstx;
				lastx = alligator.lastx;
			}
		}
		if (x == null) {
			int nw = spectra.get(0).length;
			x = new double[nw];
			for (int j = 0; j < nw; j++)
				x[j] = firstx + j * (lastx - firstx) / (nw - 1.0);
		}
		uneven = (informat == 0 && Grams_2.type_uneven) || ((informat == 5 || informat == 6) && usl.type_uneven);
	}

	/**
	 * Removes from a CSV row (or its header) the sample-name column and the dropped columns, as
	 * OnAdd removed them from the names. Returns the sample name, or "" without that column.
	 */
	String drop(ArrayList<String> row) {
		String name = USliste.btnfcol ? row.remove(0) : "";
		if (usl.idrop.get(0).length() > 0)
			for (int iii = usl.idrop.size(); iii > 0; iii--)
				row.remove(Integer.parseInt(usl.idrop.get(iii - 1)) - (USliste.btnfcol ? 2 : 1));
		return name;
	}

	/**
	 * Keeps one spectrum. A sample name that the file does not hold is made from the file name.
	 */
	void add(float[] spec, String name, String fileName, int[] date, float[] lab) {
		spectra.add(spec);
		fromFileName.add(name == null || name.length() == 0);
		names.add(fromFileName.get(fromFileName.size() - 1) ? fileName : name);
		dates.add(Arrays.copyOf(date, 6));
		labs.add(lab);
	}

	/**
	 * The x values of a variable/sample table from its column names in the chosen range, after
	 * cut characters, as OnAdd reads them: evenly spaced between the first and the last name, or
	 * each name its own x value when the list dialog said "not evenly spaced".
	 */
	void columns(ArrayList<String> header) {
		int nw = USliste.dplastx - USliste.dpfirstx + 1;
		x = new double[nw];
		double firstx = parse(header.get(USliste.dpfirstx - 1));
		double lastx = parse(header.get(USliste.dplastx - 1));
		for (int j = 0; j < nw; j++)
			x[j] = usl.type_uneven ? parse(header.get(USliste.dpfirstx - 1 + j)) : firstx + j * (lastx - firstx) / (nw - 1.0);
	}

	double parse(String name) {
		return Double.parseDouble(name.substring(0, name.length() - cut).replaceAll("[^0-9.eE+-]", ""));
	}

	static int[] fileDate(String file) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(new File(file).lastModified());
		return new int[] { cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND) };
	}

	static double[] toDouble(float[] f) {
		double[] d = new double[f.length];
		for (int j = 0; j < f.length; j++)
			d[j] = f[j];
		return d;
	}

	/**
	 * With transform on: the mask, the x and the y transformation, then the interpolation.
	 */
	void transformations() throws IOException {
		if (!transform)
			return;
		mask();
		transformx();
		transformy();
		interpolate();
	}

	/**
	 * The spectral mask: a text file with one x range "from to" a line. Points outside every range
	 * become 0.
	 */
	void mask() throws IOException {
		if (!m_usefilter || m_sfilter.length() == 0)
			return;
		ArrayList<double[]> ranges = new ArrayList<double[]>();
		for (String line : Files.readAllLines(new File(m_sfilter).toPath()))
			if (line.trim().length() > 0) {
				String[] r = line.trim().split("[\\s;,]+");
				ranges.add(new double[] { Double.parseDouble(r[0]), Double.parseDouble(r[1]) });
			}
		for (int j = 0; j < x.length; j++) {
			boolean keep = false;
			for (double[] r : ranges)
				keep = keep || (x[j] >= Math.min(r[0], r[1]) && x[j] <= Math.max(r[0], r[1]));
			for (float[] spec : spectra)
				if (!keep)
					spec[j] = 0;
		}
	}

	/**
	 * x transformation (txachs): 1 µm to nm, 2 nm to µm, 3 cm-1 to nm, 4 nm to cm-1. A reversed
	 * order is turned back to ascending.
	 */
	void transformx() {
		if (x_trans == 0)
			return;
		for (int j = 0; j < x.length; j++) {
			if (x_trans == 1)
				x[j] = x[j] * 1000.0;
			else if (x_trans == 2)
				x[j] = x[j] / 1000.0;
			else
				x[j] = 1.0e7 / x[j];
		}
		xtype = (x_trans == 2) ? 2 : (x_trans == 4) ? 1 : 3;
		ascending();
	}

	/**
	 * Turns a descending x axis and all spectra around.
	 */
	void ascending() {
		if (x[0] > x[x.length - 1]) {
			for (int j = 0; j < x.length / 2; j++) {
				double t = x[j];
				x[j] = x[x.length - 1 - j];
				x[x.length - 1 - j] = t;
				for (float[] spec : spectra) {
					float s = spec[j];
					spec[j] = spec[x.length - 1 - j];
					spec[x.length - 1 - j] = s;
				}
			}
		}
	}

	/**
	 * y transformation (tyachs): 1 Abs or log(1/R) to R, 2 R or T to log(1/R), 3 R in % to R, 4 R
	 * to R in %, each only for the data it applies to.
	 */
	void transformy() {
		boolean apply = (y_trans == 1 && (ytype == 2 || ytype == 10)) || (y_trans == 2 && Math.abs(ytype) > 127)
				|| (y_trans == 3 && y100) || (y_trans == 4 && !y100);
		if (!apply)
			return;
		for (float[] spec : spectra)
			for (int j = 0; j < spec.length; j++) {
				if (y_trans == 1)
					spec[j] = (float) Math.pow(10.0, -spec[j]);
				else if (y_trans == 2)
					spec[j] = (float) -Math.log10(y100 ? spec[j] / 100.0 : spec[j]);
				else if (y_trans == 3)
					spec[j] = spec[j] / 100.0f;
				else
					spec[j] = spec[j] * 100.0f;
			}
		ytype = (y_trans == 2) ? 10 : (y_trans == 1) ? 129 : ytype;
		y100 = (y_trans == 4);
	}

	/**
	 * Linear interpolation onto an even axis from ifirstx to ilastx, with idp points when idp is
	 * above 0, else with the spacing ispacing.
	 */
	void interpolate() {
		if (inter != 1)
			return;
		ascending();
		int n = (idp > 0) ? idp : (int) Math.round((ilastx - ifirstx) / ispacing) + 1;
		double step = (idp > 0) ? (ilastx - ifirstx) / (n - 1.0) : ispacing;
		double[] xi = new double[n];
		for (int k = 0; k < n; k++)
			xi[k] = ifirstx + k * step;
		for (int s = 0; s < spectra.size(); s++) {
			float[] spec = spectra.get(s);
			float[] out = new float[n];
			int j = 0;
			for (int k = 0; k < n; k++) {
				while (j < x.length - 2 && xi[k] > x[j + 1])
					j++;
				out[k] = (float) (spec[j] + (spec[j + 1] - spec[j]) * (xi[k] - x[j]) / (x[j + 1] - x[j]));
			}
			spectra.set(s, out);
		}
		x = xi;
		uneven = false;
	}

	/**
	 * The save dialog on the FX thread, waited for. Returns the chosen file with the extension of
	 * the chosen filter, or null when it was cancelled.
	 */
	String OnSave() {
		final String[] ans = new String[1];
		Spectra_Converter.OnFXThread(new Runnable() {
			@Override
			public void run() {
				try {
					FileChooser chooser = new FileChooser();
					chooser.setTitle("Save File");
					chooser.setInitialDirectory(new File(filePath));
					chooser.getExtensionFilters().addAll(ef2);
					File file = chooser.showSaveDialog(primaryStage);
					if (file != null) {
						ExtensionFilter filter = chooser.getSelectedExtensionFilter();
						if (filter == null)
							filter = ef2.get(0);
						OutFilterName[0] = filter.getDescription();
						OutFilterExtension[0] = filter.getExtensions().get(0).replace("*", "");
						ans[0] = file.getPath();
						if (!file.getName().contains("."))
							ans[0] = ans[0] + OutFilterExtension[0];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return ans[0];
	}

	/**
	 * Serial number and file ID for NIR/CAL and SVF output (Frage dialog on the FX thread, waited
	 * for). Its character counts are cut from the front and the back of each sample name made from
	 * a file name.
	 */
	void OnFrage() {
		Spectra_Converter.OnFXThread(new Runnable() {
			@Override
			public void run() {
				try {
					FXMLLoader loader = new FXMLLoader();
					loader.setResources(Messages);
					loader.setLocation(getClass().getResource("Frage.fxml"));
					Pane page = (Pane) loader.load();
					Stage dialogStage = new Stage();
					dialogStage.initModality(Modality.APPLICATION_MODAL);
					dialogStage.initOwner(primaryStage);
					Scene scene = new Scene(page);
					scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
					dialogStage.setScene(scene);
					dialogStage.initStyle(StageStyle.UNDECORATED);
					Frage controller = (Frage) loader.getController();
					controller.sn = serial;
					controller.in = String.join("\n", names);
					controller.setDialogStage(dialogStage);
					dialogStage.showAndWait();
					serial = controller.sn;
					fileID = controller.fileID;
					for (int i = 0; i < names.size(); i++) {
						String name = names.get(i);
						if (fromFileName.get(i) && controller.character + controller.lcharacter < name.length())
							names.set(i, name.substring(controller.character, name.length() - controller.lcharacter));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Writes all spectra into one file of the output format.
	 */
	void write(String out) throws IOException {
		int ns = spectra.size();
		int nw = x.length;
		float sw = (float) x[0];
		float ew = (float) x[nw - 1];
		if (outformat == 0) {
			float[][] sspc = spectra.toArray(new float[ns][]);
			float[] xdata = new float[nw];
			for (int j = 0; j < nw; j++)
				xdata[j] = (float) x[j];
			if (informat != 0) {
				Grams_2.source = "";
				Grams_2.footer = "";
				Grams_2.ave = 0;
				Grams_2.inttime = 0.0;
				Grams_2.res = 0.0;
			}
			Grams_2.xtype = xtype;
			Grams_2.ytype = ytype;
			Grams_2.type_uneven = uneven;
			Grams_2.sn = names.get(0);
			Grams_2.writeMultiSPC(out, nw, ns, x[0], x[nw - 1], sspc, dates.get(0), xdata);
		} else if (outformat == 1) {
			Isi isi = new Isi(maxdp, maxspc);
			isi.const_no = cnames.size();
			Isi.const_name = new ArrayList<String>(cnames);
			isi.Writenirhead(out, serial, fileID, ns, nw, sw, ew);
			for (int i = 0; i < ns; i++) {
				updateProgress(ns + i, 2 * ns);
				isi.Writenirspect(names.get(i), "", "", "", dates.get(i), spectra.get(i), nw, labs.get(i));
			}
			isi.Writenirfoot(names, ns);
		} else if (outformat == 4) {
			Ucal_2 uc = new Ucal_2(maxdp, maxspc);
			Ucal_2.nc = cnames.size();
			Ucal_2.const_name_l[0].addAll(cnames);
			if (uc.writeFileHeader(out, serial, fileID, ns, nw, sw, ew) != 0)
				throw new IOException("Can't write " + out);
			for (int i = 0; i < ns; i++) {
				updateProgress(ns + i, 2 * ns);
				Ucal_2.lab = labs.get(i);
				uc.writeSpec(names.get(i), "", "", dates.get(i), spectra.get(i), nw);
			}
			uc.writefoot(ns);
		} else if (outformat == 5) {
			Ascii a = new Ascii();
			StringBuffer b = new StringBuffer("Sample");
			for (int j = 0; j < nw; j++)
				b.append(sep + (float) x[j]);
			int ans = transpose ? a.writeAsciiT(out, b.toString(), sep) : a.writeAscii(out, b.toString() + "\n");
			if (ans < 0)
				throw new IOException("Can't write " + out);
			for (int i = 0; i < ns; i++) {
				updateProgress(ns + i, 2 * ns);
				b = new StringBuffer(names.get(i));
				for (int j = 0; j < nw; j++)
					b.append(sep + spectra.get(i)[j]);
				if (transpose)
					a.writeAsciiT(b.toString(), sep);
				else
					a.writeAscii(b.toString() + "\n");
			}
		}
		updateProgress(1, 1);
		OnMessage(Messages.getString("Spectra_Converter_812") + "\n\n" + out);
	}
}
