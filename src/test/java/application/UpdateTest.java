/*
 * Runs Update against a local HTTP server started from stubs/update/serve.sh, which serves a
 * version.txt written in a temporary folder. The tests check which dialogs the update thread shows
 * for an equal, newer or malformed version, and that no jar is left after a declined or failed
 * download. The update thread's dialogs are answered through Fx.awaitMessage while the test waits
 * for the thread to end.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update check against the stand-in update server of stubs/update. */
public class UpdateTest {

	@TempDir
	Path dir;

	Process server;

	/** Starts the stand-in on a free port, serving the given version, and runs the check. */
	Thread check(String version) throws Exception {
		// Loads Fx, whose static block starts the toolkit before Update can show a dialog.
		Fx.run(() -> {
		});
		new File(System.getenv("APPDATA"), "Spectra Converter").mkdirs();
		SampleFiles.text(dir.resolve("version.txt").toFile(), version + "\n");
		int port;
		// A free port is found by binding port 0 and closing the socket again, so the server can
		// then take it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new ProcessBuilder("bash", "stubs/update/serve.sh", dir.toString(), "" + port).inheritIO().start();
		// Tries to connect for up to 100 × 100 ms = 10 s; if it never succeeds, the test goes on
		// anyway.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		// Points update.url at the local server.
		System.setProperty("update.url", "http://127.0.0.1:" + port);
		Thread t = new Thread(new Update("v4.0.7"));
		t.start();
		return t;
	}

	@AfterEach
	void stop() {
		// Points update.url at port 1 after each test.
		System.setProperty("update.url", "http://127.0.0.1:1");
		server.destroy();
	}

	@Test
	void sameVersionAsksNothing() throws Exception {
		Thread t = check("4.0.7");
		t.join(10000);
		assertFalse(t.isAlive());
		// awaitMessage returns null when no dialog shows within 500 ms.
		assertNull(Fx.awaitMessage(ButtonType.OK, 500));
	}

	@Test
	void newerVersionAsksForTheUpdate() throws Exception {
		Thread t = check("4.0.8");
		// CANCEL declines the update, so no download starts.
		assertEquals("Update to new version 4.0.8?", Fx.awaitMessage(ButtonType.CANCEL, 10000));
		t.join(10000);
		assertFalse(t.isAlive());
		assertFalse(new File("Spectra_Converter.jar").exists());
	}

	@Test
	void aBrokenDownloadIsReportedAndTheProgramGoesOn() throws Exception {
		// the stand-in serves no jar
		Thread t = check("4.0.8");
		// OK accepts, and the failed download then brings a second message.
		assertEquals("Update to new version 4.0.8?", Fx.awaitMessage(ButtonType.OK, 10000));
		assertTrue(Fx.awaitMessage(ButtonType.OK, 10000).startsWith("Update to new version 4.0.8 failed."));
		t.join(10000);
		assertFalse(t.isAlive());
		assertFalse(new File("Spectra_Converter.jar").exists());
	}

	@Test
	void versionOfAnotherFormIsReported() throws Exception {
		Thread t = check("4.1");
		// A version with two parts instead of three.
		assertEquals("Version file built wrongly.", Fx.awaitMessage(ButtonType.OK, 10000));
		t.join(10000);
		assertFalse(t.isAlive());
	}
}
