package application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helper: the JavaFX toolkit, the main window as the program loads it, and the answers to
 * its dialogs.
 */
public class Fx {

	static {
		Platform.setImplicitExit(false);
		Platform.startup(() -> {
		});
	}

	public static <T> T call(Callable<T> c) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable e) {
				f.completeExceptionally(e);
			}
		});
		return f.get(60, TimeUnit.SECONDS);
	}

	public static void run(Runnable r) throws Exception {
		call(() -> {
			r.run();
			return null;
		});
	}

	/** The English texts, whatever the default locale. */
	public static ResourceBundle bundle() {
		return ResourceBundle.getBundle("messages", Locale.US,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
	}

	/** The main window loaded from its FXML with the English bundle, as start() loads it. */
	public static Spectra_Converter mainWindow() throws Exception {
		Locale.setDefault(Locale.US);
		Spectra_Converter.Messages = bundle();
		return call(() -> {
			FXMLLoader loader = new FXMLLoader(Spectra_Converter.class.getResource("Spectra_Converter.fxml"),
					Spectra_Converter.Messages);
			Parent root = loader.load();
			new Stage().setScene(new javafx.scene.Scene(root));
			return loader.getController();
		});
	}

	/**
	 * Waits until a window holding a node with this id shows, then returns its stage.
	 */
	public static Stage awaitWindow(String id) throws Exception {
		for (int i = 0; i < 300; i++) {
			Stage s = call(() -> {
				for (Window w : new ArrayList<Window>(Window.getWindows()))
					if (w.isShowing() && w instanceof Stage && w.getScene().lookup(id) != null)
						return (Stage) w;
				return null;
			});
			if (s != null)
				return s;
			Thread.sleep(100);
		}
		throw new AssertionError("no window with " + id);
	}

	/** Fires the button with this id in the stage. */
	public static void fire(Stage s, String id) throws Exception {
		run(() -> ((javafx.scene.control.ButtonBase) s.getScene().lookup(id)).fire());
	}

	/**
	 * Answers every message or question that shows with the given button and returns their texts.
	 */
	public static List<String> answer(ButtonType button) throws Exception {
		return call(() -> {
			List<String> texts = new ArrayList<String>();
			for (Window w : new ArrayList<Window>(Window.getWindows()))
				if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane) {
					DialogPane p = (DialogPane) w.getScene().getRoot();
					texts.add(p.getContentText());
					((Button) p.lookupButton(button)).fire();
				}
			return texts;
		});
	}

	/** Waits up to ms for a message or question, answers it and returns its text. */
	public static String awaitMessage(ButtonType button, long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			List<String> texts = answer(button);
			if (!texts.isEmpty())
				return texts.get(0);
			Thread.sleep(100);
		}
		return null;
	}
}
