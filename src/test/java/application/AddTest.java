/*
 * Drives the main window's add action through the user-defined filter dialog on copies of sample
 * files in a shared temporary folder. It then checks the table rows, the axis labels, the convert
 * button and the messages shown. SampleFiles writes the samples once before any test, and folder
 * copies a chosen subset into a subfolder. add switches the combo, sets the static filter fields,
 * fires the dialog's radio button and OK, and collects alert texts until the add button is enabled
 * again. The filter fields and filterfrom are static on Spectra_Converter, so values a test sets
 * stay in place for later tests unless changed.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Adding files through the user-defined filter (OnAdd with the InputFilter dialog). */
public class AddTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void files() throws Exception {
		// Writes the sample files into dir once; each folder call copies from there.
		SampleFiles.main(new String[] { dir.toString() });
	}

	/** A folder holding copies of these sample files. */
	static String folder(String name, String... files) throws Exception {
		File f = dir.resolve(name).toFile();
		// mkdir returns false when the folder exists, and the copies below replace same-named
		// files, so reusing a name does not fail.
		f.mkdir();
		for (String file : files)
			Files.copy(dir.resolve(file), f.toPath().resolve(file), StandardCopyOption.REPLACE_EXISTING);
		return f.getPath();
	}

	/**
	 * Chooses "user defined", adds the files of folder whose names start with filter (null: the
	 * filters as they stand), as the format of the radio button, and returns the messages shown.
	 */
	static String add(Spectra_Converter c, String folder, String radio, String filter) throws Exception {
		// the combo's listener runs on a change only
		Fx.run(() -> c.incb.setValue("Grams *.spc + *.cfl"));
		Fx.run(() -> c.incb.setValue("user defined *"));
		Spectra_Converter.filterfrom = folder;
		if (filter != null) {
			Spectra_Converter.filter_1 = filter;
			Spectra_Converter.filter_3 = filter;
			Spectra_Converter.filter_4 = filter;
		}
		// OnAdd opens the filter dialog; awaitWindow waits for the stage holding #btnGrams, and
		// the radio and OK are fired there.
		Fx.run(() -> c.OnAdd());
		Stage s = Fx.awaitWindow("#btnGrams");
		Fx.fire(s, radio);
		Fx.fire(s, "#okBtn");
		String messages = "";
		// Each round waits 200 ms, answers at most one alert with OK within 100 ms and appends its
		// text with a "|"; the loop ends once the add button is enabled again.
		do {
			Thread.sleep(200);
			String m = Fx.awaitMessage(ButtonType.OK, 100);
			messages += (m == null) ? "" : m + "|";
		} while (c.addButton.isDisabled());
		// A last wait of up to 2.5 s catches an alert shown after re-enabling; a clean add gives
		// the empty string.
		String m = Fx.awaitMessage(ButtonType.OK, 2500);
		return messages + ((m == null) ? "" : m + "|");
	}

	@Test
	void gramsFilesGiveOneRowEach() throws Exception {
		Spectra_Converter c = Fx.mainWindow();
		assertEquals("", add(c, folder("g", "s1.spc", "s2.spc", "s3.spc"), "#btnGrams", "*.spc"));
		assertEquals(3, c.table.getItems().size());
		Entry e = c.table.getItems().get(1);
		assertEquals(700, e.getNw());
		assertEquals(1100.0, e.getFd());
		assertEquals(2498.0, e.getLd());
		assertEquals("resolution: 4.0", e.getRemark());
		assertEquals("3", c.nstext.getText());
		assertEquals("nm", c.xaxis.getText());
		assertEquals("Abs.", c.yaxis.getText());
		assertFalse(c.convertButton.isDisabled());
		assertTrue(c.menu.isVisible());

		// a second add lists only its own files
		assertEquals("", add(c, folder("g1", "s2.spc"), "#btnGrams", "*.spc"));
		// One row, not four: a new add replaces the table rather than appending to it.
		assertEquals(1, c.table.getItems().size());
	}

	@Test
	void filesThatDisagreeKeepConvertDisabled() throws Exception {
		Spectra_Converter c = Fx.mainWindow();
		// The two files disagree: one "Error" alert is shown, both rows are still listed, and
		// Convert stays disabled.
		assertEquals("Error|", add(c, folder("mixed", "s1.spc", "other.spc"), "#btnGrams", "*.spc"));
		assertEquals(2, c.table.getItems().size());
		assertTrue(c.convertButton.isDisabled());
	}

	@Test
	void jcampFilesOfTheFolder() throws Exception {
		Spectra_Converter c = Fx.mainWindow();
		// the filters the program starts with; the JCAMP field shows *.dx
		Spectra_Converter.filter_1 = "*.spc";
		Spectra_Converter.filter_2 = "M*.spc";
		Spectra_Converter.filter_3 = "*.dx";
		Spectra_Converter.filter_4 = "*.0";
		// filter is null, so the fields set above stand: the JCAMP radio's "*.dx" matches
		// difdup.dx only, not affn.jdx or s1.spc, hence one row named Difdup.
		assertEquals("", add(c, folder("j", "affn.jdx", "difdup.dx", "s1.spc"), "#btnJcampFiles", null));
		assertEquals(1, c.table.getItems().size());
		assertEquals("Difdup", c.table.getItems().get(0).getSn());
		assertEquals(20, c.table.getItems().get(0).getNw());
		assertEquals("nm", c.xaxis.getText());
		assertFalse(c.convertButton.isDisabled());
		// The add must leave the filter fields as they were.
		assertEquals("*.dx", Spectra_Converter.filter_3);
		assertEquals("*.0", Spectra_Converter.filter_4);
	}

	@Test
	void opusFilesAndTheTooManyPointsMessage() throws Exception {
		Spectra_Converter c = Fx.mainWindow();
		// An empty filter in all three fields still lists both Opus files, o1.0 and o2.1.
		assertEquals("", add(c, folder("o", "o1.0", "o2.1"), "#btnOpusFiles", ""));
		assertEquals(2, c.table.getItems().size());
		assertEquals("Opus B", c.table.getItems().get(1).getSn());
		assertEquals("cm-1", c.xaxis.getText());
		assertFalse(c.convertButton.isDisabled());
		assertTrue(c.menu.isVisible() && c.addItem.isDisable());

		String big = folder("big");
		SampleFiles.opus(new File(big, "big.0"), 3000, 4000, 10000, "Big");
		String messages = add(c, big, "#btnOpusFiles", "");
		// 3000 points exceed MaxDp 2050, so this message leads; only the start is checked, and all
		// messages are printed on failure.
		assertTrue(messages.startsWith("Too many points in the spectrum (3000) for MaxDp (2050)."), messages);
	}
}
