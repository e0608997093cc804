/*
 * Runs UpdateChecker first against a local HTTP server that reports no update and version 4.0.3,
 * then against a port with nothing listening. Checks that the second result carries no version.
 * check gathers the callback's available flag and version into a two-element array.
 */
package app.core.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.TestData;
import app.state.AppSettings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class UpdateCheckerTest {

	@Test
	void anUnreachableServerIsToldApartFromNoUpdate() throws Exception {
		TestData.startFx();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/updates/v2/check.php", exchange -> {
			byte[] body = "{\"updateAvailable\":false,\"version\":\"4.0.3\",\"homepage\":\"\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		int closedPort;
		// Binding port 0 and closing the socket at once yields a local port with no listener, so
		// the second check cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			AppSettings.getInstance().put("updateServerUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/updates/v2");
			String[] latest = check();
			// A reachable server with no update gives false together with its version.
			assertFalse(Boolean.parseBoolean(latest[0]));
			assertEquals("4.0.3", latest[1]);

			AppSettings.getInstance().put("updateServerUrl", "http://127.0.0.1:" + closedPort + "/updates/v2");
			String[] failed = check();
			assertFalse(Boolean.parseBoolean(failed[0]));
			// An unreachable server also gives false, but its null version tells it apart.
			assertNull(failed[1]);
		} finally {
			server.stop(0);
			// The default URL is put back so that later readers of AppSettings do not go to the
			// stopped server.
			AppSettings.getInstance().put("updateServerUrl", UpdateChecker.DEFAULT_SERVER_URL);
		}
	}

	private static String[] check() throws Exception {
		CompletableFuture<String[]> result = new CompletableFuture<>();
		// The homepage argument is ignored, and the future completes on the first callback.
		new UpdateChecker((available, version, homepage) -> result.complete(new String[] { String.valueOf(available), version })).start();
		return result.get(30, TimeUnit.SECONDS);
	}
}
