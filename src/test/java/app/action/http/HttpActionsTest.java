/*
 * Checks the HTTP GET and POST actions against a local server that records each request's method,
 * URI, body and three headers. Each test sets states, builds an action, runs a copy rebuilt from
 * its serialized form through the action runner, then takes the next recorded request from the
 * queue. A last test points a GET at a closed port and checks that the failure lands in the log
 * file instead of escaping.
 */
package app.action.http;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.dialogs2.ActionRunner;
import app.core.logging.Logger;
import app.core.model.ActionContext;
import app.core.states.StateRegistry;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpActionsTest {

	/**
	 * Only the Authorization, Content-Type and X-Scene headers are kept, as the tests assert
	 * nothing else.
	 */
	private record Request(String method, String uri, String body, String authorization, String contentType, String scene) {
	}

	private final BlockingQueue<Request> received = new LinkedBlockingQueue<>();
	private HttpServer server;
	private String base;

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body,
					exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Content-Type"),
					exchange.getRequestHeaders().getFirst("X-Scene")));
			// Status 204 with length -1 sends no response body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private static void run(Action action) {
		// Running a copy rebuilt from serialize makes each test cover the stored form of the
		// action, not only the object it configured.
		ActionRunner.run(List.of(ActionFactory.create(action.serialize())), null, new ActionContext());
	}

	private Request nextRequest() throws InterruptedException {
		// Waits up to 10 seconds; null here means nothing arrived.
		Request request = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(request, "the server received no request");
		return request;
	}

	@Test
	void getSendsUrlAndAuthorizationWithValuesFilledIn() throws Exception {
		StateRegistry.getInstance().setState("http.level", "42");
		StateRegistry.getInstance().setState("http.token", "s3cret");
		HttpGetAction get = new HttpGetAction();
		get.setUrl(base + "/lights?level=${value:http.level}");
		get.setAuthHeader("Bearer ${value:http.token}");
		get.setContentType("");

		run(get);

		Request request = nextRequest();
		assertEquals("GET", request.method());
		assertEquals("/lights?level=42", request.uri());
		assertEquals("Bearer s3cret", request.authorization());
	}

	@Test
	void postSendsBodyAndHeadersWithValuesFilledIn() throws Exception {
		StateRegistry.getInstance().setState("http.scene", "big intro");
		HttpPostAction post = new HttpPostAction();
		post.setPostUrl(base + "/scenes/${value:http.scene}");
		post.setHeaderAuth("");
		post.setContentType("application/json");
		post.setData("{\"scene\":\"${value:http.scene}\"}");
		post.setCustomHeaderDesc1("X-Scene");
		post.setCustomHeaderValue1("${value:http.scene}");
		post.setCustomHeaderDesc2("");
		post.setCustomHeaderValue2("");
		post.setCustomHeaderDesc3("");
		post.setCustomHeaderValue3("");

		run(post);

		Request request = nextRequest();
		assertEquals("POST", request.method());
		// The state value "big intro" arrives percent-encoded in the path as big%20intro, but
		// unchanged in the body and in the X-Scene header.
		assertEquals("/scenes/big%20intro", request.uri());
		assertEquals("{\"scene\":\"big intro\"}", request.body());
		assertEquals("application/json", request.contentType());
		assertEquals("big intro", request.scene());
	}

	@Test
	void postSavedWithOnlyItsUrlStillSends() throws Exception {
		HttpPostAction post = new HttpPostAction();
		// Auth, content type, data and custom headers are never set here.
		post.setPostUrl(base + "/ping");

		run(post);

		assertEquals("/ping", nextRequest().uri());
	}

	@Test
	void unreachableServerIsLoggedNotThrown() throws Exception {
		int port;
		// The socket is bound and closed at once, leaving a local port with no listener behind it.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/down";
		HttpGetAction get = new HttpGetAction();
		get.setUrl(url);
		get.setAuthHeader("");
		get.setContentType("");
		Action loaded = ActionFactory.create(get.serialize());

		// Executes directly rather than through the runner, so any exception would reach
		// assertDoesNotThrow; the log must contain the method and URL.
		assertDoesNotThrow(() -> loaded.execute(new ActionContext()));
		assertTrue(Files.readString(Logger.logFile).contains("GET " + url + " failed"));
	}
}
