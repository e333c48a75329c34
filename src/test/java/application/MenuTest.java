/*
 * Runs the Grams input's menu actions on three generated .spc files in a temporary folder:
 * writeListe writes Liste.csv, addName renames the files on disk and in fileNames, and
 * createMultifile joins all spectra into summe.spc, which Grams_2 reads back. Each action ends
 * with a message dialog, so the tests wait for it and answer it with Fx.awaitMessage before
 * checking the files.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import Grams.Grams_2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The menu of the Grams input: list, rename, multifile, on the loaded files. */
public class MenuTest {

	@TempDir
	Path dir;

	/**
	 * The loaded state is set by hand instead of by opening the files: file f holds f spectra made
	 * with k = f, so s1, s2 and s3 hold 1, 2 and 3 spectra, 6 in all, which is why ns is 6.
	 */
	Spectra_Converter loaded() throws Exception {
		Spectra_Converter c = Fx.mainWindow();
		Fx.run(() -> c.incb.setValue("Grams *.spc + *.cfl"));
		for (int f = 1; f <= 3; f++)
			SampleFiles.spc(dir.resolve("s" + f + ".spc").toFile(), f, 700, 1100, 2498, "Sample " + f, f);
		Spectra_Converter.fileNames = new String[] { "s1.spc", "s2.spc", "s3.spc" };
		Spectra_Converter.filePath = dir.toString();
		Spectra_Converter.ns = 6;
		Spectra_Converter.nw = 700;
		return c;
	}

	@Test
	void writeListHasALinePerFile() throws Exception {
		Spectra_Converter c = loaded();
		// writeListe shows its own message, so the test waits up to 5 s for it and answers OK.
		c.writeListe();
		assertTrue(Fx.awaitMessage(ButtonType.OK, 5000).startsWith("The list has been written to"));
		List<String> lines = Files.readAllLines(dir.resolve("Liste.csv"));
		// One header line plus one line for each of the three files.
		assertEquals(4, lines.size());
		// For s2: its file name, its time stamp, 2 spectra, 700 points, first and last x, the
		// sample name, then the ave and inttime that SampleFiles.spc sets.
		assertEquals("s2.spc\t20240305 14:30:00\t2\t700\t1100.0\t2498.0\tSample 2\t32\t0.5", lines.get(2));
	}

	@Test
	void renameGivesDateSampleOldName() throws Exception {
		Spectra_Converter c = loaded();
		c.addName();
		Fx.awaitMessage(ButtonType.OK, 5000);
		// The new name joins date, time, sample name and old name with dashes.
		assertTrue(new File(dir.toFile(), "20240305-143000-Sample 3-s3.spc").exists());
		assertFalse(new File(dir.toFile(), "s3.spc").exists());
		// the loaded names follow, so a later convert finds the files
		assertEquals("20240305-143000-Sample 1-s1.spc", Spectra_Converter.fileNames[0]);
	}

	@Test
	void multifileHoldsEverySpectrumWithItsUnits() throws Exception {
		Spectra_Converter c = loaded();
		Fx.run(() -> c.createMultifile());
		assertEquals("Finished.", Fx.awaitMessage(ButtonType.OK, 20000));
		Grams_2.getSpectra(dir.resolve("summe.spc").toString());
		assertEquals(6, Grams_2.ns);
		assertEquals(3, Grams_2.xtype);
		assertEquals(2, Grams_2.ytype);
		// Spectrum i of a file made with k holds value(k + i, j); index 3 is the first spectrum of
		// s3, value(3, j), which equals row 1 of values(2, 700, 2); index 5 is the third of s3,
		// value(5, j).
		assertArrayEquals(SampleFiles.values(2, 700, 2)[1], Grams_2.spect[3]);
		assertArrayEquals(SampleFiles.values(3, 700, 3)[2], Grams_2.spect[5]);

		// a summe.spc that can't be written is reported, not called finished
		File summe = dir.resolve("summe.spc").toFile();
		summe.delete();
		// A directory named summe.spc, kept non-empty by in, cannot be opened as a file for
		// writing.
		new File(summe, "in").mkdirs();
		Fx.run(() -> c.createMultifile());
		assertTrue(Fx.awaitMessage(ButtonType.OK, 20000).startsWith("java.io.FileNotFoundException"));
		// The inner directory goes first, since File.delete does not remove a non-empty directory.
		new File(summe, "in").delete();
		summe.delete();

		// files with an x array keep it
		float[] x = new float[700];
		// The step is 2 with half a unit added at odd j: j = 0 gives 1100, j = 1 gives 1102.5, j =
		// 2 gives 1104, and j = 699 gives 2498.5, the lastx passed below.
		for (int j = 0; j < 700; j++)
			x[j] = 1100 + 2 * j + (j % 2) / 2f;
		// Grams_2's settings are static, so they must be set before writeMultiSPC is called.
		Grams_2.type_uneven = true;
		for (int f = 1; f <= 2; f++)
			Grams_2.writeMultiSPC(dir.resolve("u" + f + ".spc").toString(), 700, 1, 1100, 2498.5,
					SampleFiles.values(1, 700, f), SampleFiles.DATE, x);
		Spectra_Converter.fileNames = new String[] { "u1.spc", "u2.spc" };
		Spectra_Converter.ns = 2;
		Fx.run(() -> c.createMultifile());
		assertEquals("Finished.", Fx.awaitMessage(ButtonType.OK, 20000));
		// Cleared so that the check below cannot pass on the array left over from writing.
		Grams_2.xdata = null;
		Grams_2.getSpectra(dir.resolve("summe.spc").toString());
		assertEquals(2, Grams_2.ns);
		assertTrue(Grams_2.type_uneven);
		assertArrayEquals(x, Grams_2.xdata);
	}
}
