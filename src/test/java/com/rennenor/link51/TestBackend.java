package com.rennenor.link51;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Runs the backend stand-in for the tests: a fresh copy of stubs/backend/data in a temp folder,
 * served on a free local port that the link51.server setting names.
 */
public class TestBackend {

	private static BackendServer server;
	private static File dataDir;

	public static void start() {
		// Stops any running server first, so only one server and one data folder are live at a
		// time.
		stop();
		try {
			startServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void startServer() throws IOException {
		Path source = new File("stubs/backend/data").getAbsoluteFile().toPath();
		// Copies the stub data to a new temp folder on every start. Recorded calls and test edits
		// therefore never touch stubs/backend/data.
		Path copy = Files.createTempDirectory("link51-backend");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path path : (Iterable<Path>) files::iterator) {
				Path target = copy.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		dataDir = copy.toFile();
		server = new BackendServer(dataDir);
		// Port 0 lets the server pick a free port. The setting then points the app's requests at
		// that port.
		int port = server.start(0);
		System.setProperty("link51.server", "http://localhost:" + port + "/");
	}

	public static void stop() {
		if (server != null)
			server.stop();
		// dataDir is kept after stop so a test can still read what the server recorded.
		server = null;
	}

	/** The server's own data folder, holding what it recorded. */
	public static File dataDir() {
		return dataDir;
	}

	/** Runs the main looper until the condition holds (a reply has come in), or fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Makes up to 200 rounds of 50 ms, about ten seconds. The main looper runs between checks
		// so replies posted to it are handled.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}
}
