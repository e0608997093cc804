/*
 * Keeps an obs-websocket connection that supplies the scene list and the current scene. reconnect
 * opens the socket asynchronously with this object as its listener. onOpen asks whether a login is
 * needed, handleMessage answers the challenge or goes straight to GetSceneList, and readScenes
 * fills the scene map and sets ready. The settled latch lets isConfigured wait until an attempt
 * has either loaded scenes or failed. Drops and connect errors schedule load again after five
 * seconds while a password or address is saved, and later events refresh the scenes or push
 * visibility, studio mode and scene changes into the state stores.
 */
package app.integrations.streaming.setup;

import app.core.logging.Logger;
import app.core.states.MuteState;
import app.core.states.StateRegistry;
import app.core.utilities.Pref;
import app.state.AppSettings;
import app.state.StateManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigState implements WebSocket.Listener {
	private static ConfigState instance;

	/**
	 * Set to true only after a scene list arrives; reconnect, a disconnect and the Exiting event
	 * clear it.
	 */
	public final AtomicBoolean ready = new AtomicBoolean(false);
	/**
	 * Maps each scene name to its source names, in the order received; it is read and written only
	 * under this object's lock.
	 */
	private final Map<String, List<String>> scenes = new LinkedHashMap<>();
	/**
	 * Collects text fragments until the last part of a message arrives.
	 */
	private final StringBuilder incoming = new StringBuilder();
	private WebSocket socket;
	private boolean connecting;
	private String currentScene;
	/**
	 * Counted down when an attempt ends: scenes loaded, login refused, connect failure or
	 * disconnect. It starts at zero, so before any attempt isConfigured does not wait.
	 */
	private volatile CountDownLatch settled = new CountDownLatch(0);

	private ConfigState() {
	}

	/**
	 * Creating the instance also starts the first connection, so every static entry point triggers
	 * it.
	 */
	public static synchronized ConfigState getInstance() {
		if (instance == null) {
			instance = new ConfigState();
			instance.reconnect();
		}
		return instance;
	}

	public static void load() {
		ConfigState state = getInstance();
		synchronized (state) {
			// Skips when a socket is recorded or a connect is pending, so a scheduled retry never
			// aborts a live connection.
			if (state.socket == null && !state.connecting) {
				state.reconnect();
			}
		}
	}

	/** Whether OBS answers with its scenes; waits for a connect or login under way. */
	public static boolean isConfigured() {
		ConfigState state = getInstance();
		try {
			// Waits at most three seconds; on timeout ready is read as it stands.
			state.settled.await(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return state.ready.get();
	}

	/** A password or an address was saved in the setup, so the program connects at launch and after a drop. */
	public static boolean isSetUp() {
		return !Pref.getInstance().getObsPassword().isBlank() || !AppSettings.getInstance().getString("obs_websocket_url", "").isBlank();
	}

	public synchronized List<String> getSceneNames() {
		return new ArrayList<>(scenes.keySet());
	}

	public synchronized List<String> getSourcesForScene(String sceneName) {
		return new ArrayList<>(scenes.getOrDefault(sceneName, List.of()));
	}

	public synchronized void reconnect() {
		// The old socket is aborted and a fresh latch armed before the asynchronous connect, so
		// isConfigured waits for this attempt and not an earlier one.
		ready.set(false);
		if (socket != null) {
			socket.abort();
			socket = null;
		}
		connecting = true;
		settled = new CountDownLatch(1);
		String url = AppSettings.getInstance().getString("obs_websocket_url", "ws://127.0.0.1:4444");
		// Without a saved address this targets port 4444 on the local host. A failure releases the
		// latch and schedules another try, while success only records the socket, because the
		// handshake runs from onOpen.
		HttpClient.newHttpClient().newWebSocketBuilder().connectTimeout(Duration.ofSeconds(5)).buildAsync(URI.create(url), this)
				.whenComplete((webSocket, error) -> {
					synchronized (this) {
						connecting = false;
						if (error != null) {
							Logger.getInstance().error("OBS", "Could not connect to OBS at " + url + ": " + error.getMessage());
							settled.countDown();
							retryLater();
						} else {
							socket = webSocket;
						}
					}
				});
	}

	@Override
	public void onOpen(WebSocket webSocket) {
		Logger.getInstance().info("OBS", "Connected to obs-websocket, checking authentication.");
		send(webSocket, new JSONObject().put("request-type", "GetAuthRequired").put("message-id", "auth"));
		// Each request(1) lets one more message through; without it no onText call would follow.
		webSocket.request(1);
	}

	@Override
	public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
		// Fragments of one message are joined and parsed only when last is true. A message that
		// fails to parse or lacks a field read with getString is logged and dropped.
		incoming.append(data);
		if (last) {
			String text = incoming.toString();
			incoming.setLength(0);
			try {
				handleMessage(webSocket, new JSONObject(text));
			} catch (JSONException | NoSuchAlgorithmException e) {
				Logger.getInstance().error("OBS", "Could not handle obs-websocket message: " + e.getMessage());
			}
		}
		webSocket.request(1);
		return null;
	}

	@Override
	public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
		disconnected(webSocket, "closed (" + statusCode + ") " + reason);
		return null;
	}

	@Override
	public void onError(WebSocket webSocket, Throwable error) {
		disconnected(webSocket, error.getMessage());
	}

	private synchronized void disconnected(WebSocket webSocket, String reason) {
		// Acts for the current socket or when none is recorded, so a close from a socket that a
		// newer recorded one has replaced is ignored.
		if (socket == webSocket || socket == null) {
			ready.set(false);
			socket = null;
			settled.countDown();
			Logger.getInstance().info("OBS", "obs-websocket connection " + reason);
			retryLater();
		}
	}

	private static void retryLater() {
		if (isSetUp()) {
			// Runs load after five seconds on a background executor; with nothing saved, no retry
			// is scheduled and the connection stays down.
			CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS).execute(ConfigState::load);
		}
	}

	private void handleMessage(WebSocket webSocket, JSONObject message) throws NoSuchAlgorithmException {
		String id = message.optString("message-id");
		if (id.equals("auth")) {
			if (message.optBoolean("authRequired")) {
				// Login hash: secret is the Base64 SHA-256 of the password followed by the salt,
				// and auth is the Base64 SHA-256 of that secret followed by the challenge.
				String secret = sha256(Pref.getInstance().getObsPassword() + message.getString("salt"));
				send(webSocket, new JSONObject().put("request-type", "Authenticate").put("message-id", "login")
						.put("auth", sha256(secret + message.getString("challenge"))));
			} else {
				requestScenes(webSocket);
			}
		} else if (id.equals("login")) {
			if (message.optString("status").equals("ok")) {
				requestScenes(webSocket);
			} else {
				Logger.getInstance().error("OBS", "obs-websocket refused the password: " + message.optString("error"));
				// A refused login releases waiters with ready still false; no retry is scheduled
				// from here.
				settled.countDown();
			}
		} else if (id.equals("scenes") && message.has("scenes")) {
			readScenes(message);
		} else if (message.has("update-type")) {
			handleEvent(webSocket, message);
		}
	}

	private void handleEvent(WebSocket webSocket, JSONObject event) {
		// Structural changes request the whole list again instead of patching the map.
		switch (event.getString("update-type")) {
		case "ScenesChanged":
		case "SceneCollectionChanged":
		case "SceneItemAdded":
		case "SceneItemRemoved":
		case "SourceRenamed":
			requestScenes(webSocket);
			break;
		case "SceneItemVisibilityChanged":
			// The state id is the visibility prefix followed by the item name; a source "Cam" sets
			// prefix plus "Cam" to VISIBLE or INVISIBLE.
			StateRegistry.getInstance().setState(MuteState.SOURCE_VISIBILITY.id + event.optString("item-name"),
					event.optBoolean("item-visible") ? MuteState.VISIBLE : MuteState.INVISIBLE);
			break;
		case "SwitchScenes":
			setScene(event.optString("scene-name"));
			break;
		case "StudioModeSwitched":
			StateRegistry.getInstance().setState(MuteState.COMPACT_TOGGLE_STATE.id, event.optBoolean("new-state") ? "On" : "Off");
			break;
		case "Exiting":
			ready.set(false);
			break;
		default:
			break;
		}
	}

	private void requestScenes(WebSocket webSocket) {
		send(webSocket, new JSONObject().put("request-type", "GetSceneList").put("message-id", "scenes"));
	}

	private synchronized void setScene(String name) {
		// Empty names and repeats of the current scene are ignored. On a real change the old name
		// goes to the previous-scene state first: switching from "A" to "B" sets previous to "A",
		// then current to "B".
		if (!name.isEmpty() && !name.equals(currentScene)) {
			if (currentScene != null) {
				StateManager.getInstance().setTextState("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED", currentScene);
			}
			currentScene = name;
			StateManager.getInstance().setTextState("STATE_ID_ON_OBS_SCENE_CHANGED", name);
		}
	}

	private synchronized void readScenes(JSONObject message) {
		JSONArray list = message.getJSONArray("scenes");
		// The map is rebuilt from scratch. A scene without a sources array gets an empty list, and
		// for a duplicate scene name the later entry's sources win.
		scenes.clear();
		for (int i = 0; i < list.length(); i++) {
			JSONObject scene = list.getJSONObject(i);
			List<String> sources = new ArrayList<>();
			JSONArray items = scene.optJSONArray("sources");
			for (int j = 0; items != null && j < items.length(); j++) {
				sources.add(items.getJSONObject(j).optString("name"));
			}
			scenes.put(scene.optString("name"), sources);
		}
		ready.set(true);
		settled.countDown();
		// An empty or missing current-scene leaves the recorded scene untouched.
		setScene(message.optString("current-scene"));
		Logger.getInstance().info("OBS", "Loaded " + scenes.size() + " OBS scenes.");
	}

	private static void send(WebSocket webSocket, JSONObject message) {
		try {
			// join blocks the calling thread, the listener thread included, until the frame is
			// sent; failures are logged, not thrown.
			webSocket.sendText(message.toString(), true).join();
		} catch (RuntimeException e) {
			Logger.getInstance().error("OBS", "Could not send to obs-websocket: " + e.getMessage());
		}
	}

	private static String sha256(String text) throws NoSuchAlgorithmException {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}
}
