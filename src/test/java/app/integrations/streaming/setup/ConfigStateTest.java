/*
 * Tests the OBS connection against a hand-written server on a ServerSocket. The server speaks
 * minimal WebSocket framing and the obs-websocket 4.x request order. session performs the upgrade
 * handshake, checks the password login, answers the scene list and pushes a scene switch. The
 * socket then closes when its try block ends, so the client has to reconnect. The first test
 * checks connecting from the saved password, the scene states and the reconnect. The second checks
 * that a global event keyed on the scene state runs its HTTP action exactly once.
 */
package app.integrations.streaming.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.action.http.HttpGetAction;
import app.base.MainStage;
import app.core.utilities.Pref;
import app.event.state.TextAction;
import app.flows.events.GlobalEvent;
import app.gui.events.GlobalEventsScheduler;
import app.state.AppSettings;
import app.state.StateManager;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ConfigStateTest {

	private static String sha256(String text) throws Exception {
		// Returns the SHA-256 digest as Base64, the form the obs-websocket 4.x login uses at both
		// hashing steps.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static void send(OutputStream out, String text) throws Exception {
		byte[] payload = text.getBytes(StandardCharsets.UTF_8);
		// 0x81 marks a final text frame. Server frames are sent unmasked, as RFC 6455 requires.
		out.write(0x81);
		if (payload.length < 126) {
			out.write(payload.length);
		} else {
			// Lengths from 126 up are sent as the marker 126 followed by a 16-bit big-endian
			// length.
			out.write(126);
			out.write(payload.length >> 8);
			out.write(payload.length & 0xff);
		}
		out.write(payload);
		out.flush();
	}

	private static String receive(DataInputStream in) throws Exception {
		// Reads one client frame. The first byte, holding the flags and opcode, is ignored.
		// Masking 0x7f drops the mask bit from the length byte.
		in.readUnsignedByte();
		int length = in.readUnsignedByte() & 0x7f;
		length = length == 126 ? in.readUnsignedShort() : length;
		byte[] mask = new byte[4];
		// Client frames are always masked, so a 4-byte key follows the length, and each payload
		// byte i is XORed with mask[i % 4].
		in.readFully(mask);
		byte[] payload = new byte[length];
		in.readFully(payload);
		for (int i = 0; i < length; i++) {
			payload[i] ^= mask[i % 4];
		}
		return new String(payload, StandardCharsets.UTF_8);
	}

	/** One obs-websocket 4.x session with password "obs-pass": authentication, scene list, then a scene switch; then it drops. */
	private static void session(Socket socket, String scene) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		StringBuilder head = new StringBuilder();
		// Reads the HTTP head one byte at a time up to the blank line, so no byte of the first
		// frame is consumed here.
		while (!head.toString().endsWith("\r\n\r\n")) {
			head.append((char) in.read());
		}
		Matcher key = Pattern.compile("(?i)Sec-WebSocket-Key: (\\S+)").matcher(head);
		key.find();
		// The accept value is the Base64 SHA-1 of the client key joined with the fixed GUID from
		// RFC 6455. Without it a standard client rejects the upgrade.
		out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
				+ Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key.group(1) + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes()))
				+ "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		assertTrue(receive(in).contains("GetAuthRequired"));
		send(out, "{\"message-id\":\"auth\",\"status\":\"ok\",\"authRequired\":true,\"salt\":\"s4lt\",\"challenge\":\"ch4llenge\"}");
		String login = receive(in);
		// The expected secret is sha256(sha256(password + salt) + challenge). A wrong password is
		// answered with an authentication error instead of ok.
		boolean right = login.contains(sha256(sha256("obs-pass" + "s4lt") + "ch4llenge"));
		send(out, right ? "{\"message-id\":\"login\",\"status\":\"ok\"}" : "{\"message-id\":\"login\",\"status\":\"error\",\"error\":\"Authentication Failed.\"}");
		assertTrue(receive(in).contains("GetSceneList"));
		// Lists Main and the given scene, with Main current. This gives the two scene names
		// checked later and makes Main the previous scene after the switch.
		send(out, "{\"message-id\":\"scenes\",\"status\":\"ok\",\"current-scene\":\"Main\",\"scenes\":[{\"name\":\"Main\",\"sources\":[]},{\"name\":\"" + scene + "\",\"sources\":[]}]}");
		send(out, "{\"update-type\":\"SwitchScenes\",\"scene-name\":\"" + scene + "\"}");
		// Keeps the socket open briefly so the client can process the switch event before the
		// socket closes.
		Thread.sleep(500);
	}

	@Test
	void connectsFromTheSavedPasswordFollowsTheSceneAndReconnectsAfterADrop() throws Exception {
		TestData.useTempDataFolder();
		try (ServerSocket obs = new ServerSocket(0)) {
			AppSettings.getInstance().put("obs_websocket_url", "ws://127.0.0.1:" + obs.getLocalPort());
			Pref.getInstance().setObsPassword("obs-pass");
			assertTrue(ConfigState.isSetUp());
			TestData.onFx(() -> new MainStage(false));
			// A 15-second accept timeout makes the test fail instead of hanging if the client
			// never connects.
			obs.setSoTimeout(15000);
			try (Socket first = obs.accept()) {
				// isConfigured is started on another thread before the session, and its result is
				// read only after the session has finished.
				CompletableFuture<Boolean> gate = CompletableFuture.supplyAsync(ConfigState::isConfigured);
				session(first, "Live");
				assertTrue(gate.get());
				assertEquals(2, ConfigState.getInstance().getSceneNames().size());
				assertTrue(StateManager.getInstance().isStateEqual("STATE_ID_ON_OBS_SCENE_CHANGED", "Live", null));
			}
			// This second accept succeeds only if the client reconnects after the first socket
			// closes.
			try (Socket second = obs.accept()) {
				session(second, "Be right back");
				assertTrue(StateManager.getInstance().isStateEqual("STATE_ID_ON_OBS_SCENE_CHANGED", "Be right back", null));
				// The second session again reports Main as current before switching, so Main is
				// expected as the previous scene.
				assertTrue(StateManager.getInstance().isStateEqual("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED", "Main", null));
			}
		}
	}

	@Test
	void aGlobalSceneEventRunsItsActionWhenObsSwitchesToItsScene() throws Exception {
		TestData.useTempDataFolder();
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		HttpServer listener = TestData.listen(received);
		TextAction trigger = new TextAction();
		trigger.setText("STATE_ID_ON_OBS_SCENE_CHANGED");
		trigger.setProperty("kValue", "Be right back");
		HttpGetAction get = new HttpGetAction();
		get.setUrl("http://127.0.0.1:" + listener.getAddress().getPort() + "/brb");
		GlobalEvent event = new GlobalEvent(1818, "On BRB", trigger, "", new ArrayList<>(List.of(get)), null, 0, -1);
		GlobalEvent.save(event);
		// The scheduler and the saved event are in place before ConfigState.load opens the
		// connection, so the scene state change can trigger the event.
		GlobalEventsScheduler.start();
		try (ServerSocket obs = new ServerSocket(0)) {
			AppSettings.getInstance().put("obs_websocket_url", "ws://127.0.0.1:" + obs.getLocalPort());
			Pref.getInstance().setObsPassword("obs-pass");
			ConfigState.load();
			obs.setSoTimeout(15000);
			try (Socket socket = obs.accept()) {
				session(socket, "Be right back");
			}
			assertEquals("/brb", received.poll(10, TimeUnit.SECONDS));
			// A second request within one more second would mean the action ran twice.
			assertNull(received.poll(1, TimeUnit.SECONDS));
		} finally {
			// Removes the event, clears the password and stops the listener, so later tests start
			// without them.
			GlobalEvent.remove(event);
			Pref.getInstance().setObsPassword("");
			listener.stop(0);
		}
	}
}
