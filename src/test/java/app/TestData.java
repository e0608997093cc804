package app;

import app.base.MainStage;
import app.core.utilities.Pref;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.json.JSONObject;

/** Points the program's data folder at a fresh temporary folder and runs code on the JavaFX thread. */
public final class TestData {
	private static boolean fxStarted;

	private TestData() {
	}

	/**
	 * Each call creates a new empty folder and points the overrideDataFolder preference at it.
	 */
	public static Path useTempDataFolder() throws IOException {
		Path dir = Files.createTempDirectory("tp-data");
		Pref.getInstance().putString("overrideDataFolder", dir.toString());
		return dir;
	}

	/**
	 * Platform.startup may run only once per JVM. The flag, guarded by synchronized, makes repeat
	 * calls harmless.
	 */
	public static synchronized void startFx() {
		if (!fxStarted) {
			Platform.startup(() -> {});
			// Keeps the toolkit running after a test closes its last window, so later tests can
			// still use the JavaFX thread.
			Platform.setImplicitExit(false);
			fxStarted = true;
		}
	}

	public static <T> T onFx(Callable<T> work) throws Exception {
		startFx();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				// Any throwable, assertion errors included, is passed back to the calling thread
				// through the future.
				result.complete(work.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		// Waits at most 30 seconds, so a hung JavaFX task raises TimeoutException instead of
		// stalling the test run.
		return result.get(30, TimeUnit.SECONDS);
	}

	/** Asks the probe on the JavaFX thread until it answers something other than null, for up to 30 seconds. */
	public static <T> T waitFor(Callable<T> probe) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T value = onFx(probe);
			if (value != null) {
				return value;
			}
			// Pause between probes so the JavaFX thread can process pending work.
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Pairs a device socket as the phone app does, asking for that page; every JSON line the program sends it goes to the queue. */
	public static void pairDevice(Socket device, String page, BlockingQueue<JSONObject> received) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(device.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;) {
					received.add(new JSONObject(line));
				}
			} catch (Exception e) {
				// the test closed the device
			}
		});
		// Daemon, so a reader blocked on an open socket does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		// Autoflush is on, so println sends the pair request immediately.
		new PrintWriter(device.getOutputStream(), true, StandardCharsets.UTF_8)
				.println(new JSONObject().put("type", "pair").put("clientName", "test device").put("page", page));
	}

	/** Starts an HTTP listener on 127.0.0.1 that answers 204 and puts each request's path (and query) into the queue. */
	public static HttpServer listen(BlockingQueue<String> received) throws IOException {
		// Port 0 picks a free port; callers read the chosen port from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestURI().toString());
			// 204 with length -1 sends no response body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Opens the program's main window as AppFrame does after the first start. */
	public static MainStage openMainWindow() throws Exception {
		return onFx(() -> {
			MainStage stage = new MainStage(false);
			stage.show();
			stage.refreshCurrentTab(false);
			return stage;
		});
	}
}
