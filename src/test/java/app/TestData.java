package app;

import app.core.utilities.Pref;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/** Points the program's data folder at a fresh temporary folder and runs code on the JavaFX thread. */
public final class TestData {
	private static boolean fxStarted;

	private TestData() {
	}

	public static Path useTempDataFolder() throws IOException {
		Path dir = Files.createTempDirectory("tp-data");
		Pref.getInstance().putString("overrideDataFolder", dir.toString());
		return dir;
	}

	public static synchronized void startFx() {
		if (!fxStarted) {
			Platform.startup(() -> {});
			Platform.setImplicitExit(false);
			fxStarted = true;
		}
	}

	public static <T> T onFx(Callable<T> work) throws Exception {
		startFx();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}
}
