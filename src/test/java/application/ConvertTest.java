/*
 * Exercises Convert without the main window. Each test builds one over the shared temporary folder
 * of sample files and reads inputs of each format into its spectra, names, x axis and constants.
 * It then applies the x, y, interpolation and mask steps or writes an output format, and reads the
 * result back with the format classes to compare. Writing runs on its own thread while the test
 * thread answers the closing alert through Fx. Two tests drive native file dialogs with xdotool on
 * the X display. Several format classes keep results in static lists, so tests clear the lists
 * they check before reading.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import ASCII.Ascii;

import Grams.Grams_2;

import Nircal.Nircal_2;

import Ucal.Ucal_2;

import isi.Isi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The conversion task on files made here: reading each input, the transformations, each output. */
public class ConvertTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void files() throws Exception {
		Fx.run(() -> {
		});
		SampleFiles.main(new String[] { dir.toString() });
	}

	static Convert convert(int informat, int outformat, String... files) {
		// The constructor's options get fixed values; informat, xtype, ytype and the message
		// bundle are then set as fields, and tests change more fields before read or write.
		Convert cv = new Convert(null, null, files, dir.toString(), outformat, 0, 0, 2050, 1000, false, 1.0, 0.0,
				false, false, false, false, "", false, false, "\t", false, false);
		cv.informat = informat;
		cv.xtype = 3;
		cv.ytype = 2;
		cv.Messages = Fx.bundle();
		return cv;
	}

	/** Writes the output on its own thread, as run() does, and answers the closing message. */
	static String write(Convert cv, String name) throws Exception {
		String out = dir.resolve(name).toString();
		// write runs off the test thread because the test thread must answer its closing alert; an
		// exception in write is rethrown on t.
		Thread t = new Thread(() -> {
			try {
				cv.write(out);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		// The expected text ends with the output path; the test waits at most 20 s for it.
		assertEquals("Finished.\n\n" + out, Fx.awaitMessage(ButtonType.OK, 20000));
		// join waits for write to return after its alert is closed.
		t.join();
		return out;
	}

	static Convert grams(int outformat) throws Exception {
		Convert cv = convert(0, outformat, "s1.spc", "s2.spc", "s3.spc");
		// read fills spectra, names and x from the three Grams files before any write.
		cv.read();
		return cv;
	}

	@Test
	void gramsToSpcReadsBackTheSameSpectra() throws Exception {
		String out = write(grams(0), "out.spc");
		// Reads the multifile .spc back; each row must equal SampleFiles.values for its sample,
		// numbered from 1 while rows start at 0.
		Grams_2.getSpectra(out);
		assertEquals(3, Grams_2.ns);
		assertEquals(700, Grams_2.nw);
		assertEquals(1100.0, Grams_2.sw, 1e-3);
		assertEquals(2498.0, Grams_2.ew, 1e-3);
		assertEquals(3, Grams_2.xtype);
		for (int i = 0; i < 3; i++)
			assertArrayEquals(SampleFiles.values(1, 700, i + 1)[0], Grams_2.spect[i]);
	}

	@Test
	void cflListToCalCarriesTheConstants() throws Exception {
		Convert cv = convert(0, 1, "s1.spc", "s2.spc", "s3.spc");
		// Two constants per spectrum, one row of spclab per file in order.
		cv.spcnc = 2;
		cv.spc_cnames = new ArrayList<String>(Arrays.asList("Protein", "Fat"));
		cv.spclab = new double[][] { { 12.5, 3.1 }, { 13.5, 3.2 }, { 14.5, 3.3 } };
		cv.read();
		// Set after read so it replaces the date read from s1.spc: year, month, day, hour, minute,
		// second.
		cv.dates.set(0, new int[] { 2024, 12, 30, 10, 0, 0 });
		cv.serial = "SER9";
		String out = write(cv, "out.cal");
		Isi isi = new Isi(2050, 1000);
		// Isi keeps sample and constant names in static lists, so they are cleared before Readnir
		// adds to them; the test expects 0 from Readnir.
		Isi.namesample.clear();
		Isi.const_name.clear();
		assertEquals(0, isi.Readnir(out));
		assertEquals(3, Isi.all);
		assertEquals("SER9", Isi.sn);
		assertEquals(Arrays.asList("Protein", "Fat"), Isi.const_name);
		assertEquals(Arrays.asList("Sample 1", "Sample 2", "Sample 3"), Isi.namesample);
		// Row 1 of spclab, 13.5, comes back as lab[1][0], compared as a float.
		assertEquals(13.5f, isi.lab[1][0]);
		assertEquals(3.3f, isi.lab[2][1]);
		assertEquals(1100f, isi.firstfp1);
		assertEquals(2498f, isi.lastfp1);
		assertEquals(SampleFiles.value(3, 699), isi.spect[2][699]);
		// the calendar year, also in the last days of December
		assertArrayEquals(new int[] { 2024, 12, 30 }, Arrays.copyOf(isi.dates[0], 3));
	}

	@Test
	void gramsToSvfReadsBackTheSameSpectra() throws Exception {
		Convert cv = grams(4);
		cv.serial = "SVF2";
		String out = write(cv, "out.svf");
		Ucal_2 uc = new Ucal_2(2050, 1000);
		// Clears the static name list, then reads the header before getSpectra, in that order.
		Ucal_2.namesample.clear();
		uc.getFileHeader(out);
		assertEquals(0, uc.getSpectra(out));
		assertEquals(3, Ucal_2.sns);
		assertEquals(700, Ucal_2.snw);
		assertEquals(1100f, Ucal_2.ssw);
		assertEquals(2498f, Ucal_2.sew);
		assertEquals("Sample 2", Ucal_2.namesample.get(1));
		// Sample 2 at point 350 is in spect_l row 1, as rows start at 0.
		assertEquals(SampleFiles.value(2, 350), Ucal_2.spect_l[1][350]);

		// a file that can't be read or written is an error, not the last file's data
		assertThrows(IOException.class, () -> convert(4, 5, "gone.svf").read());
		File bad = dir.resolve("bad.svf").toFile();
		// bad.svf is a folder holding a subfolder, so writing a file at that path fails; the
		// preemptive timeout ends the test after 20 s instead of letting it hang.
		new File(bad, "in").mkdirs();
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(IOException.class, () -> cv.write(bad.getPath())));
	}

	@Test
	void gramsToCsvWithItsSeparatorAndTransposed() throws Exception {
		Convert cv = grams(5);
		// Semicolon replaces the tab given to the constructor.
		cv.sep = ";";
		List<String> lines = Files.readAllLines(new File(write(cv, "out.csv")).toPath());
		// Untransposed: a header line of x values from 1100 in steps of 2, then one line per
		// sample with its name and 700 values, so four lines of 701 fields.
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).startsWith("Sample;1100.0;1102.0;"));
		// "Sample 2;" is 9 characters, so the next ";" from index 9 ends the first value.
		assertEquals("Sample 2;" + SampleFiles.value(2, 0), lines.get(2).substring(0, lines.get(2).indexOf(';', 9)));
		assertEquals(701, lines.get(3).split(";").length);

		cv.transpose = true;
		lines = Files.readAllLines(new File(write(cv, "outT.csv")).toPath());
		assertEquals(701, lines.size());
		assertEquals("Sample;Sample 1;Sample 2;Sample 3", lines.get(0));
		assertEquals("1102.0;" + SampleFiles.value(1, 1) + ";" + SampleFiles.value(2, 1) + ";" + SampleFiles.value(3, 1),
				lines.get(2));
	}

	/** Runs a command of the X display and returns what it printed. */
	static String x(String... command) throws Exception {
		// Errors are merged into the output, and the output is read before waitFor so a full pipe
		// cannot block the process.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	/** Waits for the native file dialog of this title and gives it the keyboard. */
	static void focus(String title) throws Exception {
		String window = "";
		// Up to 100 tries 200 ms apart, about 20 s; search prints one window id per line, and the
		// first is focused.
		for (int i = 0; i < 100 && window.isEmpty(); i++) {
			Thread.sleep(200);
			window = x("xdotool", "search", "--name", title);
		}
		x("xdotool", "windowfocus", window.split("\\s+")[0]);
		Thread.sleep(300);
	}

	@Test
	void cancelledSaveWritesNothingAndGivesTheEndButtonBack() throws Exception {
		Convert cv = convert(0, 5, "s1.spc");
		// Built on the FX thread through Fx.call and disabled, as during a conversion, so the test
		// can see run restore it.
		cv.endButton = Fx.call(() -> new Button("busy"));
		cv.endButton.setDisable(true);
		cv.ef2 = Arrays.asList(new ExtensionFilter("CSV", "*.csv"));
		// One slot each for the chosen filter's name and extension; after a cancel the name slot
		// is still null.
		cv.OutFilterName = new String[1];
		cv.OutFilterExtension = new String[1];
		// run opens the native Save File dialog; Escape cancels it, and run must then end within
		// 20 s.
		Thread t = new Thread(cv);
		t.start();
		focus("Save File");
		x("xdotool", "key", "Escape");
		t.join(20000);
		assertFalse(t.isAlive());
		assertEquals("End", Fx.call(() -> cv.endButton.getText()));
		assertFalse(cv.endButton.isDisabled());
		assertNull(cv.OutFilterName[0]);
	}

	/** Reads the spectra of one input and checks their count, points, range and first name. */
	static Convert read(int informat, int spectra, int points, double firstx, double lastx, String name,
			String... files) throws Exception {
		Convert cv = convert(informat, 5, files);
		cv.read();
		assertEquals(spectra, cv.spectra.size());
		assertEquals(points, cv.spectra.get(0).length);
		assertEquals(points, cv.x.length);
		assertEquals(firstx, cv.x[0], 1e-3);
		assertEquals(lastx, cv.x[points - 1], 1e-3);
		assertEquals(name, cv.names.get(0));
		return cv;
	}

	@Test
	void everyInputFormatIsRead() throws Exception {
		// nir.nir holds two spectra with constants Protein and Fat; the second spectrum's first
		// constant is 11.
		Convert cv = read(1, 2, 700, 1100, 2498, "I1", "nir.nir");
		assertEquals(Arrays.asList("Protein", "Fat"), cv.cnames);
		assertEquals(11f, cv.labs.get(1)[0]);
		assertEquals("SER1", cv.serial);
		cv = read(4, 2, 700, 1100, 2498, "V1", "svf.svf");
		assertEquals(Arrays.asList("Moisture"), cv.cnames);
		assertEquals(6f, cv.labs.get(1)[0]);
		// An AFFN and a DIFDUP JCAMP file, one spectrum each, named from the first.
		read(2, 2, 20, 1100, 1138, "Affn", "affn.jdx", "difdup.dx");
		cv = read(3, 2, 500, 4000, 9990, "Opus A", "o1.0", "o2.1");
		assertArrayEquals(SampleFiles.DATE, cv.dates.get(0));
		cv = convert(11, 5, "three.xml");
		// Nircal input needs its reader set and ReadSPC called before read, which takes names,
		// serial and axis from it.
		cv.NCspc = new Nircal_2();
		cv.NCspc.ReadSPC(dir.resolve("three.xml").toString());
		cv.read();
		assertEquals(Arrays.asList("N1", "N2", "N3"), cv.names);
		assertEquals("4711", cv.serial);
		assertEquals(4990.0, cv.x[99], 1e-3);
		cv = read(12, 2, 100, 4000, 4990, "a.spectra", "a.spectra", "b.spectra");
		assertEquals("SN1234", cv.serial);
	}

	/** The list dialog's choices, as OnAdd leaves them for a table: range 2-51 of the names. */
	static USliste usl(String drop, boolean firstColumn, boolean uneven) throws Exception {
		// Built on the FX thread through Fx.call, as for the other controls.
		USliste usl = Fx.call(() -> new USliste());
		usl.idrop = new ArrayList<String>(Arrays.asList(drop));
		usl.type_uneven = uneven;
		// Static fields, so each call resets them and a caller may overwrite them afterwards, as
		// usTableTakesTheChosenRange does.
		USliste.btnfcol = firstColumn;
		USliste.dpfirstx = 1;
		USliste.dplastx = drop.length() > 0 ? 49 : 50;
		return usl;
	}

	@Test
	void csvColumnsFollowTheListDialog() throws Exception {
		Convert cv = convert(6, 5, "table.csv");
		cv.sep = ";";
		// Dropping column 5 makes x jump from 1104 to 1108 between indexes 2 and 3, leaves 49
		// points and marks the axis uneven.
		cv.usl = usl("5", true, true);
		cv.read();
		assertEquals(Arrays.asList("C1", "C2", "C3"), cv.names);
		assertEquals(49, cv.x.length);
		assertEquals(1104.0, cv.x[2]);
		assertEquals(1108.0, cv.x[3]);
		assertEquals(SampleFiles.value(1, 4), cv.spectra.get(1)[3]);
		assertTrue(cv.uneven);

		// a transposed table with plain LF breaks, as OnAdd reads it
		SampleFiles.text(dir.resolve("t.csv").toFile(), "name;C1;C2\n1100;1;2\n1102;3;4");
		Ascii a = new Ascii();
		a.sep = ";";
		// With both flags true, namevariable comes from the first column and namesample from the
		// header row, each starting with the corner cell "name".
		assertEquals(0, a.readAscii(dir.resolve("t.csv").toString(), true, true));
		assertEquals(Arrays.asList("name", "1100", "1102"), a.namevariable);
		assertEquals(Arrays.asList("name", "C1", "C2"), a.namesample);
	}

	@Test
	void usTableTakesTheChosenRange() throws Exception {
		// Cancel in the list dialog of the add loads nothing
		Spectra_Converter c = Fx.mainWindow();
		Fx.run(() -> c.incb.setValue("ENVI *.00D"));
		Spectra_Converter.filePath = dir.toString();
		Fx.run(() -> c.OnAdd());
		focus("Open File");
		// ctrl+l opens the dialog's location field; typing the name and Return picks table.00D
		// from dir.
		x("xdotool", "key", "ctrl+l");
		x("xdotool", "type", "table.00D");
		x("xdotool", "key", "Return");
		Stage s = Fx.awaitWindow("#btnFirstColumnContains");
		// The list dialog's cancel button is found by its cancel flag and fired on the FX thread.
		Fx.run(() -> s.getScene().getRoot().lookupAll(".button").stream()
				.filter(b -> ((Button) b).isCancelButton()).forEach(b -> ((Button) b).fire()));
		assertEquals("Error", Fx.awaitMessage(ButtonType.OK, 10000));
		assertTrue(c.table.getItems().isEmpty());
		assertTrue(c.convertButton.isDisabled());

		Convert cv = convert(5, 5, "table.00D");
		cv.cut = 3;
		cv.usl = usl("", false, false);
		// Set after usl, which sets its own range; 11 to 20 gives 10 points.
		USliste.dpfirstx = 11;
		USliste.dplastx = 20;
		cv.read();
		assertEquals(3, cv.spectra.size());
		assertEquals("U1", cv.names.get(0));
		assertEquals(10, cv.x.length);
		// A table starting at 1100 in steps of 2 puts 1120 at 0-based point 10, so dpfirstx 11
		// selects point 10, and 1138 is point 19.
		assertEquals(1120.0, cv.x[0]);
		assertEquals(1138.0, cv.x[9]);
		assertEquals(SampleFiles.value(2, 10), cv.spectra.get(2)[0]);
	}

	/** A Convert holding one spectrum on the given axis. */
	static Convert data(double[] x, float... y) {
		// No files: the axis and one spectrum are set directly and read is never called.
		Convert cv = convert(0, 5);
		cv.x = x;
		cv.spectra.add(y);
		return cv;
	}

	@Test
	void xTransformationsSetTheAxisAndKeepItAscending() {
		Convert cv = data(new double[] { 1.0, 2.0 }, 1f, 2f);
		cv.x_trans = 1;
		// x_trans 1 multiplies x by 1000 and sets xtype 3; x_trans 2 divides back and sets xtype
		// 2.
		cv.transformx();
		assertArrayEquals(new double[] { 1000.0, 2000.0 }, cv.x);
		assertEquals(3, cv.xtype);
		cv.x_trans = 2;
		cv.transformx();
		assertArrayEquals(new double[] { 1.0, 2.0 }, cv.x);
		assertEquals(2, cv.xtype);

		cv = data(new double[] { 1000.0, 2000.0, 2500.0 }, 1f, 2f, 3f);
		cv.x_trans = 4;
		// x_trans 4 maps 1000, 2000, 2500 to 10^7/x, that is 10000, 5000, 4000, then reverses x
		// and y together so x ascends; x_trans 3 undoes it.
		cv.transformx();
		assertArrayEquals(new double[] { 4000.0, 5000.0, 10000.0 }, cv.x, 1e-9);
		assertArrayEquals(new float[] { 3f, 2f, 1f }, cv.spectra.get(0));
		assertEquals(1, cv.xtype);
		cv.x_trans = 3;
		cv.transformx();
		assertArrayEquals(new double[] { 1000.0, 2000.0, 2500.0 }, cv.x, 1e-9);
		assertArrayEquals(new float[] { 1f, 2f, 3f }, cv.spectra.get(0));
		assertEquals(3, cv.xtype);
	}

	@Test
	void yTransformationsApplyOnlyToTheirData() {
		Convert cv = data(new double[] { 1, 2 }, 1f, 2f);
		cv.y_trans = 1;
		// y_trans 1 gives 10^-y, so 1 becomes 0.1 and 2 becomes 0.01, and sets ytype 129.
		cv.transformy();
		assertArrayEquals(new float[] { 0.1f, 0.01f }, cv.spectra.get(0), 1e-7f);
		assertEquals(129, cv.ytype);
		// Repeating it changes nothing once ytype is 129.
		cv.transformy();
		assertArrayEquals(new float[] { 0.1f, 0.01f }, cv.spectra.get(0), 1e-7f);
		cv.y_trans = 4;
		// y_trans 4 multiplies by 100, so 0.1 becomes 10 and 0.01 becomes 1, and sets y100.
		cv.transformy();
		assertArrayEquals(new float[] { 10f, 1f }, cv.spectra.get(0), 1e-5f);
		assertTrue(cv.y100);
		cv.y_trans = 2;
		// y_trans 2 gives -log10(y/100): 10 gives 1, 1 gives 2; ytype becomes 10 and y100 is
		// cleared.
		cv.transformy();
		assertArrayEquals(new float[] { 1f, 2f }, cv.spectra.get(0), 1e-5f);
		assertEquals(10, cv.ytype);
		assertFalse(cv.y100);

		cv = data(new double[] { 1, 2 }, 50f, 100f);
		cv.ytype = 128;
		cv.y100 = true;
		cv.y_trans = 3;
		// With y100 set, y_trans 3 divides by 100 and clears y100, leaving ytype at 128.
		cv.transformy();
		assertArrayEquals(new float[] { 0.5f, 1f }, cv.spectra.get(0));
		assertFalse(cv.y100);
		assertEquals(128, cv.ytype);
	}

	@Test
	void interpolationBySpacingAndByPoints() {
		double[] x = new double[700];
		float[] y = new float[700];
		// x descends from 2498 to 1100 in steps of 2 and y = x/1000, so every interpolated value
		// can be checked as x/1000.
		for (int j = 0; j < 700; j++) {
			x[j] = 2498 - 2 * j;
			y[j] = (float) x[j] / 1000f;
		}
		Convert cv = data(x, y);
		cv.inter = 1;
		cv.ifirstx = 1100;
		cv.ilastx = 2500;
		cv.ispacing = 10;
		// 1100 to 2500 in steps of 10 gives 141 points; 2500 lies past the last point, 2498, yet
		// reads 2.5, the line carried past it.
		cv.interpolate();
		assertEquals(141, cv.x.length);
		assertEquals(1110.0, cv.x[1]);
		assertEquals(1.11f, cv.spectra.get(0)[1], 1e-6f);
		assertEquals(2.5f, cv.spectra.get(0)[140], 1e-6f);

		cv.ifirstx = 1200;
		cv.ilastx = 1300;
		cv.idp = 5;
		// With idp set the count decides: 5 points from 1200 to 1300 lie 25 apart, and 1275 reads
		// 1.275.
		cv.interpolate();
		assertArrayEquals(new double[] { 1200, 1225, 1250, 1275, 1300 }, cv.x);
		assertEquals(1.275f, cv.spectra.get(0)[3], 1e-6f);
	}

	@Test
	void transformationsOnlyWithTransformOn() throws Exception {
		Convert cv = data(new double[] { 1000, 1250, 2000 }, 1f, 2f, 3f);
		SampleFiles.text(dir.resolve("k.zsm").toFile(), "1100 2500\n");
		cv.m_sfilter = dir.resolve("k.zsm").toString();
		cv.m_usefilter = true;
		cv.x_trans = 4;
		cv.y_trans = 1;
		cv.inter = 1;
		cv.ifirstx = 5000;
		cv.ilastx = 8000;
		cv.idp = 4;
		// Every step is configured but transform is false, so transformations leaves x and y
		// unchanged.
		cv.transformations();
		assertArrayEquals(new double[] { 1000, 1250, 2000 }, cv.x);
		assertArrayEquals(new float[] { 1f, 2f, 3f }, cv.spectra.get(0));
		cv.transform = true;
		// x becomes 10^7/x reversed to 5000, 8000, 10000 with y 3, 2, 1; y becomes 0.001, 0.01,
		// 0.1, and 4 points from 5000 to 8000 give 0.001, 0.004, 0.007, 0.01.
		cv.transformations();
		assertArrayEquals(new double[] { 5000, 6000, 7000, 8000 }, cv.x, 1e-9);
		assertArrayEquals(new float[] { 0.001f, 0.004f, 0.007f, 0.01f }, cv.spectra.get(0), 1e-6f);
		assertEquals(1, cv.xtype);
		assertEquals(129, cv.ytype);
	}

	@Test
	void maskKeepsOnlyItsRanges() throws Exception {
		Convert cv = data(new double[] { 1100, 1200, 1250, 1300, 1400, 1500 }, 1f, 2f, 3f, 4f, 5f, 6f);
		// A range may be written high to low, as 1300 1200, and may reach past the axis end.
		SampleFiles.text(dir.resolve("m.zsm").toFile(), "1300 1200\n1480 1600\n");
		cv.m_sfilter = dir.resolve("m.zsm").toString();
		// Without m_usefilter, mask leaves the spectrum alone even with a file set.
		cv.mask();
		assertArrayEquals(new float[] { 1f, 2f, 3f, 4f, 5f, 6f }, cv.spectra.get(0));
		cv.m_usefilter = true;
		cv.mask();
		// Points outside every range become 0: 1100 and 1400; 1500 lies in 1480 to 1600.
		assertArrayEquals(new float[] { 0f, 2f, 3f, 4f, 0f, 6f }, cv.spectra.get(0));
	}
}
