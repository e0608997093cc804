/*
 * Tests loading, pairing and light control of Hue bridges against a local HTTP server on a free
 * port. The server records every request as "METHOD path body" and answers bridge API paths with
 * fixed JSON. startBridge points discovery at that server and saves one bridge with key1 before
 * any test runs. The tests then assert on the recorded request strings. Both tests share the
 * static request list and the HueBridges registry, so the first test adds the saved bridge back
 * before it ends.
 */
package app.hue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.base.MainStage;
import app.core.actions.ActionFactory;
import app.core.model.ActionContext;
import app.core.utilities.Pref;
import app.hue.events.HueLinkedEvent;
import app.state.AppSettings;
import app.state.EventBusHolder;

import com.google.common.eventbus.Subscribe;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HueBridgesTest {
	/**
	 * The server's handler thread appends to this list while the test thread reads it, so a
	 * copy-on-write list is used.
	 */
	private static final List<String> requests = new CopyOnWriteArrayList<>();
	private static HttpServer bridge;
	private static String first;

	@BeforeAll
	static void startBridge() throws Exception {
		TestData.useTempDataFolder();
		bridge = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bridge.createContext("/", HueBridgesTest::answer);
		bridge.start();
		first = "127.0.0.1:" + bridge.getAddress().getPort();
		AppSettings.getInstance().put("hue_discovery_url", "http://" + first + "/discovery");
		Pref.getInstance().setHueEnabled(false);
		// A saved bridge is stored as address;key, here the server's address with key1.
		Pref.getInstance().setHueBridges(first + ";key1");
	}

	@AfterAll
	static void stopBridge() {
		bridge.stop(0);
	}

	/**
	 * A GET with an empty body is recorded as "GET /api/key1/lights" once trim removes the
	 * trailing space.
	 */
	private static void answer(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(request.trim());
		// "/lights " and "/groups " include the space that follows the path, so they match only
		// list requests such as GET /api/key1/lights and not /lights/1/state. A POST to /api
		// returns username key2 for pairing. Any other PUT gets "[]" and everything else gets
		// "{}".
		String body = request.startsWith("POST /api ") ? "[{\"success\":{\"username\":\"key2\"}}]"
				: request.contains("/lights ") ? "{\"1\":{\"name\":\"Desk lamp\",\"type\":\"Extended color light\"}}"
				: request.contains("/groups ") ? "{\"1\":{\"name\":\"Office\",\"type\":\"Room\"}}" : request.startsWith("PUT") ? "[]" : "{}";
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static final class Linked {
		/**
		 * Opens once, on the first HueLinkedEvent posted to the bus.
		 */
		final CountDownLatch latch = new CountDownLatch(1);

		@Subscribe
		public void on(HueLinkedEvent event) {
			latch.countDown();
		}
	}

	@Test
	void launchLoadsTheSavedBridgeAndASecondPairingKeepsIt() throws Exception {
		TestData.onFx(() -> new MainStage(false));
		// Polls up to 100 times at 100 ms, about 10 seconds, until the saved bridge is loaded and
		// has read its rooms from /groups.
		for (int i = 0; i < 100 && (HueBridges.findBridge(first) == null || HueBridges.findBridge(first).getRooms().isEmpty()); i++) {
			Thread.sleep(100);
		}
		assertTrue(requests.contains("GET /api/key1/lights"), requests.toString());
		assertEquals("Desk lamp", HueBridges.findBridge(first).getLights().get(0).name);
		assertTrue(HueBridges.isReady());

		// "localhost" with the same port gives a second bridge address that is served by the same
		// server. Pairing it posts to /api, which answers with key2.
		String second = "localhost:" + bridge.getAddress().getPort();
		AppSettings.getInstance().put("hueBridgeOverride", second);
		Linked linked = new Linked();
		EventBusHolder.getBus().register(linked);
		TestData.onFx(() -> new ConnectingStage(null));
		assertTrue(linked.latch.await(20, TimeUnit.SECONDS));
		EventBusHolder.getBus().unregister(linked);
		// Bridges are joined with "|", and the first saved bridge stays ahead of the newly paired
		// one.
		assertEquals(first + ";key1|" + second + ";key2", Pref.getInstance().getHueBridges());

		HueBridges.removeBridge(first);
		HueBridges.removeBridge(second);
		// With both bridges removed the registry reports not ready. Re-adding the first one
		// restores the state the other test expects.
		assertFalse(HueBridges.isReady());
		HueBridges.addBridge(HueBridge.fromString(first + ";key1"));
	}

	@Test
	void hueActionSwitchesALightAndAGroupAndRecallsASceneOnTheBridge() {
		HueBridges.addBridge(HueBridge.fromString(first + ";key1"));
		// Per the assertions below, kT 1 targets lights/1/state, kT 2 targets groups/1/action and
		// kT 4 recalls a scene. kBri 50 becomes bri 127, half of 254. kC 16711680 is 0xFF0000,
		// full red, which is expected as hue 0 and sat 254.
		String saved = "{\"kActionType\":\"HUE_LIGHT_ACTION\",\"kB\":\"" + first + "\",\"kT\":1,\"kH\":\"1\",\"kO\":1,\"kBri\":50,\"kC\":16711680}";
		ActionFactory.create(saved).execute(new ActionContext());
		// kO 0 switches the target off, so this group request must carry only {"on":false}.
		ActionFactory.create(saved.replace("\"kT\":1", "\"kT\":2").replace("\"kO\":1", "\"kO\":0")).execute(new ActionContext());
		assertTrue(requests.stream().anyMatch(r -> r.startsWith("PUT /api/key1/lights/1/state {") && r.contains("\"on\":true")
				&& r.contains("\"bri\":127") && r.contains("\"hue\":0") && r.contains("\"sat\":254")), requests.toString());
		assertTrue(requests.contains("PUT /api/key1/groups/1/action {\"on\":false}"), requests.toString());

		// Scene abc belongs to group 2, so the recall goes to groups/2/action even though kH names
		// only the scene.
		HueBridges.findBridge(first).addScene(HueScene.fromJson(new JSONObject("{\"name\":\"Live\",\"group\":\"2\"}"), "abc"));
		ActionFactory.create(saved.replace("\"kT\":1", "\"kT\":4").replace("\"kH\":\"1\"", "\"kH\":\"abc\"")).execute(new ActionContext());
		assertTrue(requests.contains("PUT /api/key1/groups/2/action {\"scene\":\"abc\"}"), requests.toString());
	}
}
