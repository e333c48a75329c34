/*
 * Checks the main window controller that Fx.mainWindow loads: its first state, how choosing an
 * input format selects, enables and disables the output radio buttons and sets the save filters,
 * and that the Options dialog writes its fields back. It also checks that saveini and a later main
 * hand the settings and the language across a restart. The settings are static fields of
 * Spectra_Converter, shared by every test in the process, so each test first sets the values it
 * later checks.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

public class MainWindowTest {

	@Test
	void startShowsTheWindowWithTheGramsInput() throws Exception {
		// Fx.mainWindow sets the default locale and Messages to English before loading, so the
		// texts compared below are the English ones.
		Spectra_Converter c = Fx.mainWindow();
		assertEquals("Spectra Converter - v4.0.7", c.title.getText());
		assertEquals(10, c.incb.getItems().size());
		assertEquals("Grams *.spc + *.cfl", c.incb.getValue());
		assertEquals(7, c.table.getItems().size());
		assertTrue(c.wradio2.isSelected());
		assertTrue(c.wradio3.isDisabled() && c.wradio4.isDisabled());
		assertTrue(c.convertButton.isDisabled());
		// the shown entry is the one set up, so choosing the first entry is a change
		Fx.run(() -> c.incb.setValue("currently opened spectra"));
		assertTrue(c.wradio1.isDisabled() && c.wradio2.isSelected());
	}

	@Test
	@SuppressWarnings("unchecked")
	void inputFormatSetsTheOutputs() throws Exception {
		Spectra_Converter c = Fx.mainWindow();
		// The handler is called directly with the entry's text, inside Fx.run because it changes
		// controls that belong to the FX thread.
		Fx.run(() -> c.OnselectInformat("JCamp JDX - *.jdx"));
		assertTrue(c.wradio1.isSelected());
		// the save dialog offers the selected output's files
		Field ef2 = Spectra_Converter.class.getDeclaredField("ef2");
		ef2.setAccessible(true);
		assertEquals("*.spc", ((List<ExtensionFilter>) ef2.get(c)).get(0).getExtensions().get(0));
		assertTrue(c.wradio5.isDisabled());
		assertFalse(c.wradio6.isDisabled());
		Fx.run(() -> c.OnselectInformat("user defined *"));
		assertTrue(c.wradio6.isSelected());
		assertTrue(c.wradio1.isDisabled() && c.wradio2.isDisabled() && c.wradio5.isDisabled());
		// Going back re-enables wradio2 and selects it, so the disabling done for "user defined *"
		// does not carry over.
		Fx.run(() -> c.OnselectInformat("currently opened spectra"));
		assertTrue(c.wradio2.isSelected() && !c.wradio2.isDisabled());
		assertTrue(c.wradio1.isDisabled() && c.wradio6.isDisabled());
	}

	/** Closing the Options dialog with emptied interpolation fields stores them as 0. */
	@Test
	void optionsTakeEmptiedFields() throws Exception {
		Spectra_Converter c = Fx.mainWindow();
		// Both settings start from nonzero values, so reading 0 afterwards shows that the dialog
		// stored the emptied fields.
		Spectra_Converter.ifirstx = 1200.0;
		Spectra_Converter.idp = 5;
		// Posted with runLater rather than Fx.run, so the test thread does not wait for OnOptions
		// to return and can go on to look for the dialog.
		Platform.runLater(() -> c.OnOptions());
		// awaitWindow polls up to 300 times, 100 ms apart, so it gives the dialog about 30 seconds
		// to show.
		Stage s = Fx.awaitWindow("#text_7");
		Fx.run(() -> {
			((TextField) s.getScene().lookup("#text_4")).setText("");
			((TextField) s.getScene().lookup("#text_7")).setText("");
		});
		Fx.fire(s, "#btnClose");
		assertFalse(Fx.call(() -> s.isShowing()));
		assertEquals(0.0, Spectra_Converter.ifirstx);
		assertEquals(0, Spectra_Converter.idp);
	}

	/**
	 * Exit saves every setting (saveini); the next start (main) reads them back, picks the
	 * language and shows the main window in it.
	 */
	@Test
	void startReadsTheSavedSettings() throws Exception {
		// If APPDATA is unset, getenv gives null and File then uses only the child name, relative
		// to the working directory.
		new File(System.getenv("APPDATA"), "Spectra Converter").mkdirs();
		// Called for its effects: the toolkit started by Fx, and Messages set to the English
		// bundle.
		Fx.mainWindow();
		Spectra_Converter.x_trans = 4;
		Spectra_Converter.inter = 1;
		Spectra_Converter.ifirstx = 1200.0;
		Spectra_Converter.sep = ";";
		Spectra_Converter.transpose = true;
		Spectra_Converter.m_sfilter2 = "mask.zsm";
		Spectra_Converter.s_language = "Deutsch";
		Spectra_Converter.saveini();

		// Each saved field is set to a different value, so equal values after main can only come
		// from the saved settings.
		Spectra_Converter.x_trans = 0;
		Spectra_Converter.inter = 0;
		Spectra_Converter.ifirstx = 0;
		Spectra_Converter.sep = "\t";
		Spectra_Converter.transpose = false;
		Spectra_Converter.m_sfilter2 = "";
		Spectra_Converter.s_language = "English";
		// main runs on its own daemon thread because the test must go on while the window is open,
		// and a daemon thread does not keep the JVM alive.
		Thread start = new Thread(() -> Spectra_Converter.main(new String[0]));
		start.setDaemon(true);
		start.start();
		Stage window = Fx.awaitWindow("#incb");
		assertEquals("Spectra Converter v4.0.7", window.getTitle());
		assertEquals(10, Fx.call(() -> ((ComboBox<?>) window.getScene().lookup("#incb")).getItems().size()));
		// The German text on the end button shows that the language came from the saved "Deutsch",
		// not from the reset s_language.
		assertEquals("Ende", Fx.call(() -> ((Button) window.getScene().lookup("#endButton")).getText()));
		assertEquals(4, Spectra_Converter.x_trans);
		assertEquals(1, Spectra_Converter.inter);
		assertEquals(1200.0, Spectra_Converter.ifirstx);
		assertEquals(";", Spectra_Converter.sep);
		assertTrue(Spectra_Converter.transpose);
		assertEquals("mask.zsm", Spectra_Converter.m_sfilter2);
		Fx.run(() -> window.close());

		// English from the next start on; launch then refuses a second start in this process
		Spectra_Converter.s_language = "English";
		Spectra_Converter.saveini();
		// Here main runs on the test thread, since it throws at once instead of staying open.
		assertThrows(IllegalStateException.class, () -> Spectra_Converter.main(new String[0]));
		// Messages is English again although main failed, so main read the English setting saved
		// just above before it threw.
		assertEquals("End", Spectra_Converter.Messages.getString("Spectra_Converter_811"));
	}
}
