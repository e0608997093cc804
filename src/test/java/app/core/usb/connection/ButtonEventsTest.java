/*
 * Connects a device to pages that hold one button each. Checks which of the button's event entries
 * run, and what title text the device receives. In each button, every trigger entry is followed by
 * a GET whose path names it; those GETs hit a local server whose requested paths land in requests.
 * Messages sent to the device land in received. Each test saves a page, connects, then changes
 * state values or posts file changes. It reads request paths in order, and treats 1.5 s with no
 * request as proof that nothing ran.
 */
package app.core.usb.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.TestData;
import app.action.http.HttpGetAction;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.core.model.ButtonConfig;
import app.core.model.Page;
import app.core.options.PageManager;
import app.core.states.MuteState;
import app.core.states.StateRegistry;
import app.event.state.OnStateAwarenessChange;
import app.event.state.TextAction;
import app.filechange.action.OnFileChangeAction;
import app.filechange.model.FileTarget;
import app.state.EventBusHolder;
import app.state.StateManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A button's "On event" entries and its text, as a device connected to the program sees them. */
class ButtonEventsTest {

	/**
	 * Static because the server from TestData.listen is shared by the whole class. disconnect
	 * clears it after each test.
	 */
	private static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	private static HttpServer server;
	/**
	 * One queue per test instance, handed to TestData.pairDevice, which delivers the device's
	 * incoming JSON messages into it.
	 */
	private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
	private Socket device;

	@BeforeAll
	static void start() throws Exception {
		TestData.useTempDataFolder();
		server = TestData.listen(requests);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@AfterEach
	void disconnect() throws Exception {
		// After closing the device end, waits up to five seconds for ConnectionManager to drop the
		// connection, so the next test starts with none.
		device.close();
		for (int i = 0; i < 50 && !ConnectionManager.getInstance().getConnections().isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Cleared so that a late request from this test cannot be read by the next one.
		requests.clear();
	}

	private static Action get(String path) {
		HttpGetAction get = new HttpGetAction();
		// Each path names the entry that fired, so the order of requests shows which entries ran.
		get.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		return get;
	}

	private static Action whenValueEquals(String id, String value) {
		OnStateAwarenessChange trigger = new OnStateAwarenessChange();
		trigger.markCustomState();
		trigger.setStateId(id);
		trigger.setCompareMode(0);
		trigger.setState(value);
		return trigger;
	}

	/** Saves a page holding the button at 0,0 and reads it back as the program does. */
	private static Page page(String name, ButtonConfig button) {
		Page page = new Page();
		page.setPath("/" + name + ".tml");
		// The button sits at column 0, row 0, which the update message checks as x 0.
		page.setControl(0, 0, button);
		PageManager.getInstance().addPage(page, "");
		PageManager.getInstance().refreshPage(page.getPath());
		// Reading the page back after refreshPage gives the test the saved copy, not the object
		// built here.
		return PageManager.getInstance().getPage(page.getPath());
	}

	private static ButtonConfig button(String title, Action... events) {
		ButtonConfig button = new ButtonConfig();
		button.setTitle(title);
		for (Action event : events) {
			// Each event is copied through serialize and ActionFactory.create, as entries loaded
			// from a saved page would be.
			button.addEvent(ActionFactory.create(event.serialize()));
		}
		return button;
	}

	/** Connects a device the way MultipleConnectionServer accepts one, asking for the page; returns the page it is sent. */
	private JSONObject connect(Page page) throws Exception {
		Socket accepted;
		// A backlog of 1 on the loopback address is enough for the single device. The listener
		// closes once its one socket is accepted.
		try (ServerSocket listener = new ServerSocket(0, 1, LOOPBACK)) {
			device = new Socket(LOOPBACK, listener.getLocalPort());
			accepted = listener.accept();
		}
		ClientConnection connection = new ClientConnection(accepted);
		// The accepted end gets a DeviceConnectionListener and is registered with
		// ConnectionManager before it starts.
		connection.setListener(new DeviceConnectionListener(connection, accepted));
		ConnectionManager.getInstance().addConnection(connection);
		connection.start();
		TestData.pairDevice(device, page.getPath(), received);
		JSONObject sent = next("page");
		// Pauses 1.5 s after the page message, before any test changes a value.
		Thread.sleep(1500);
		return new JSONObject(sent.getString("page"));
	}

	private JSONObject next(String type) throws InterruptedException {
		// Skips messages of other types. Each poll waits up to 10 s, and a gap that long ends the
		// search with an AssertionError.
		for (JSONObject message; (message = received.poll(10, TimeUnit.SECONDS)) != null;) {
			if (message.getString("type").equals(type)) {
				return message;
			}
		}
		throw new AssertionError("the device got no " + type + " message");
	}

	@Test
	void stateEntriesRunOnceWhenTheirOwnValueChangesToMatch() throws Exception {
		// Both values are set before connecting, so the starting values are 0 and empty.
		StateRegistry.getInstance().setState("events.counter", "0");
		StateRegistry.getInstance().setState(MuteState.BITS_USER.id, "");
		OnStateAwarenessChange notErin = new OnStateAwarenessChange();
		notErin.setStateId(MuteState.BITS_USER.id);
		// setNotEqual reverses the comparison, so this entry is meant to fire when the user value
		// becomes anything but erin.
		notErin.setNotEqual(true);
		notErin.setState("erin");
		connect(page("Counter events", button("", whenValueEquals("events.counter", "3"), get("/counter-is-3"), notErin, get("/not-erin"))));

		StateRegistry.getInstance().setState("events.counter", "2");
		// 2 does not match 3, so nothing may be requested within 1.5 s.
		assertNull(requests.poll(1500, TimeUnit.MILLISECONDS), "ran although the value is 2");
		StateRegistry.getInstance().setState("events.counter", "3");
		assertEquals("/counter-is-3", requests.poll(10, TimeUnit.SECONDS));
		StateRegistry.getInstance().setState(MuteState.BITS_USER.id, "erin");
		// Changing the user value to erin must neither rerun the counter entry nor fire the
		// not-erin entry.
		assertNull(requests.poll(1500, TimeUnit.MILLISECONDS), "ran on another value's change, or \"is not erin\" when it became erin");
		StateRegistry.getInstance().setState(MuteState.BITS_USER.id, "frank");
		// frank is not erin, so the not-erin entry runs, and the next assertion shows it runs only
		// once.
		assertEquals("/not-erin", requests.poll(10, TimeUnit.SECONDS));
		assertNull(requests.poll(1500, TimeUnit.MILLISECONDS), "ran more than once");
	}

	@Test
	void obsSceneEntryRunsOnceWhenTheSceneBecomesItsOwn() throws Exception {
		// The scene starts as Live, which matches neither entry.
		StateManager.getInstance().setTextState("STATE_ID_ON_OBS_SCENE_CHANGED", "Live");
		connect(page("Scene events", button("", sceneIs("Main"), get("/main"), sceneIs("Be right back"), get("/brb"))));

		// Going from Live to Main fires only the Main entry. Going from Main to Be right back then
		// fires only the other one.
		switchScene("Live", "Main");
		assertEquals("/main", requests.poll(10, TimeUnit.SECONDS));
		switchScene("Main", "Be right back");
		assertEquals("/brb", requests.poll(10, TimeUnit.SECONDS));
		assertNull(requests.poll(1500, TimeUnit.MILLISECONDS), "ran more than once");
	}

	private static Action sceneIs(String scene) {
		TextAction trigger = new TextAction();
		trigger.setText("STATE_ID_ON_OBS_SCENE_CHANGED");
		// The trigger names the scene state as its text and carries the scene to match under
		// kValue.
		trigger.setProperty("kValue", scene);
		return trigger;
	}

	/** Sets the scene states as ConfigState does on a switch: the previous scene first. */
	private static void switchScene(String from, String to) {
		StateManager.getInstance().setTextState("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED", from);
		StateManager.getInstance().setTextState("STATE_ID_ON_OBS_SCENE_CHANGED", to);
	}

	@Test
	void fileEntryRunsItsActionsWhenItsFileChanges() throws Exception {
		File watched = File.createTempFile("watched", ".txt");
		StateRegistry.getInstance().setState("events.level", "3");
		connect(page("File events", button("", whenValueEquals("events.level", "3"), get("/level"), fileChange(watched), get("/file-changed"))));
		// events.level is already 3 at connect, so the value entry runs once straight away.
		assertEquals("/level", requests.poll(10, TimeUnit.SECONDS));

		// A FileTarget for a different temporary file must not run the file entry.
		EventBusHolder.getBus().post(new FileTarget(File.createTempFile("other", ".txt")));
		assertNull(requests.poll(1500, TimeUnit.MILLISECONDS), "ran for another file");
		EventBusHolder.getBus().post(new FileTarget(watched));
		assertEquals("/file-changed", requests.poll(10, TimeUnit.SECONDS));
		// The file change must run only its own entry, not the value entry before it.
		assertNull(requests.poll(1500, TimeUnit.MILLISECONDS), "the file change ran the value entry again");
	}

	private static Action fileChange(File file) {
		OnFileChangeAction trigger = new OnFileChangeAction();
		trigger.setFilePath(file.getAbsolutePath());
		return trigger;
	}

	@Test
	void deviceSeesTheButtonTextWithItsValueAndAgainOnAChange() throws Exception {
		StateRegistry.getInstance().setState("events.count", "2");
		JSONObject page = connect(page("Count text", button("Count: ${value:events.count}")));
		// The page sent on connect already has the placeholder filled, so buttons[0].button.kTitle
		// reads Count: 2.
		assertEquals("Count: 2", page.getJSONArray("buttons").getJSONObject(0).getJSONObject("button").getString("kTitle"));

		StateRegistry.getInstance().setState("events.count", "3");
		// Changing the value sends an updateButton message for the button at x 0. Its button field
		// is a JSON string that carries the new title.
		JSONObject update = next("updateButton");
		assertEquals(0, update.getInt("x"));
		assertEquals("Count: 3", new JSONObject(update.getString("button")).getString("kTitle"));
		// The stored page keeps the unfilled template, so only the text sent to the device
		// changes.
		assertEquals("Count: ${value:events.count}", PageManager.getInstance().getPage("/Count text.tml").getControl(0, 0).getTitle());
	}
}
