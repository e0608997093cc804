/*
 * Wraps one device's socket. A daemon reader thread expects a pair handshake as the first line and
 * reports the device's details and state through the listener. After that it passes every
 * non-blank line to the listener until the stream ends. Each outgoing message is written as one
 * JSON line under a lock on the writer, so several threads can send. Closing sets a flag that
 * silences sending and the lost-connection log. cleanup cancels the ping timer, disconnects if
 * still open and removes the connection from ConnectionManager.
 */
package app.core.connection;

import app.core.MainJavaFXApp;
import app.core.binding.Binding;
import app.core.connection.events.DeviceDataChangedEvent;
import app.core.connection.multi.events.ConnectionStatesChangedEvent;
import app.core.connection.multi.events.HandshakeFinishedEvent;
import app.core.logging.Logger;
import app.core.model.Page;
import app.core.model.SceneMessage;
import app.core.model.UpgradeInfo;
import app.core.usb.ClientInfo;
import app.core.usb.connection.ConnectionListener;
import app.state.EventBusHolder;
import app.state.FileUtils2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One device on the multiple-connection server: newline-separated JSON messages in both directions. */
public final class ClientConnection {

	public static final JSONObject PING_MESSAGE = new JSONObject().put("type", "ping");

	public long lastActivityTime = System.currentTimeMillis();
	public int closeCode = -1;
	/**
	 * ConnectionManager and the info popup treat state 3 as paired and ready for messages.
	 */
	public int connectionState = 1;
	public final Timer pingTimer = new Timer("Device ping", true);
	public String pendingType = "";
	public String pendingMessage = "";
	/**
	 * Path of the page last sent; null until a page is sent. ConnectionManager uses it to choose
	 * who gets the default page and who receives page updates.
	 */
	public String pagePath;

	private final Socket socket;
	private final BufferedReader reader;
	private final Writer writer;
	private ConnectionListener listener;
	/**
	 * Volatile because close may run on a sender thread while the reader thread checks it.
	 */
	private volatile boolean closed;
	/**
	 * Read and set only inside the synchronized cleanup, so its work runs once.
	 */
	private boolean cleanedUp;

	private String clientId = "";
	private String deviceId = "";
	private String clientName = "";
	private String address = "";
	private ClientInfo clientInfo;
	private int platform;
	private int mode;
	private int width;
	private int height;
	private ArrayList<UpgradeInfo> upgradeInfo = new ArrayList<>();
	private String pageName = "";
	private SceneMessage scene;

	/**
	 * setListener must be called before start, because the reader thread calls the listener as
	 * soon as the first line arrives.
	 */
	public ClientConnection(Socket socket) throws IOException {
		this.socket = socket;
		this.address = socket.getInetAddress().getHostAddress();
		this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		this.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public void start() {
		// A daemon thread, so a blocked read does not keep the application alive.
		Thread thread = new Thread(this::readMessages, "Device " + address);
		thread.setDaemon(true);
		thread.start();
	}

	private void readMessages() {
		try {
			// The first line must be the pair handshake. A line of another type, or malformed
			// JSON, throws, is caught below and ends the reader.
			String line = reader.readLine();
			if (line != null) {
				handshake(new JSONObject(line));
			}
			// The null check skips the loop when the stream ended before any handshake.
			while (line != null && (line = reader.readLine()) != null) {
				if (!line.isBlank()) {
					// A failure while handling one message is logged and skipped, so the
					// connection stays up.
					try {
						listener.onMessage(line);
					} catch (RuntimeException e) {
						Logger.getInstance().error("MultipleConnection", "Could not handle message from " + getDeviceName() + ": " + e.getMessage());
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// Closing the socket breaks the blocking read; after close() that error is expected
			// and is not logged.
			if (!closed) {
				Logger.getInstance().error("MultipleConnection", "Connection with " + getDeviceName() + " lost: " + e.getMessage());
			}
		}
		// Runs at end of stream and after every caught error, so the listener learns that the
		// reader stopped.
		listener.onStateChanged(0);
	}

	private void handshake(JSONObject json) {
		if (!"pair".equals(json.optString("type"))) {
			throw new JSONException("expected a pair message, got " + json);
		}
		ClientInfo info = new ClientInfo(json.optString("appVersion"), json.optString("os"), json.optString("model"));
		// Width and height default to 1000 and 667 when the device omits them.
		listener.onClientInfo(json.optString("clientId"), json.optString("deviceId"), json.optString("clientName"), info, json.optInt("platform"),
				json.optInt("orientation"), json.optInt("deviceWidth", 1000), json.optInt("deviceHeight", 667));
		if (json.has("pendingType")) {
			listener.onPending(json.getString("pendingType"), json.optString("pendingMessage"));
		}
		// The paired reply goes out before state 3 is reported and before any requested page is
		// passed on.
		sendMessage(new JSONObject().put("type", "paired").put("serverVersion", MainJavaFXApp.version).toString(), false);
		listener.onStateChanged(3);
		if (!json.optString("page").isBlank()) {
			listener.onPageRequest(json.getString("page"));
		}
	}

	/**
	 * A newline delimits each message. A write failure logs and closes the connection, after which
	 * later sends return at once. quiet skips the debug log. Longer messages are logged as their
	 * first 200 characters plus "...".
	 */
	public void sendMessage(String message, boolean quiet) {
		if (closed) {
			return;
		}
		try {
			synchronized (writer) {
				writer.write(message);
				writer.write('\n');
				writer.flush();
			}
			if (!quiet) {
				Logger.getInstance().debug("MultipleConnection", "Sent to " + getDeviceName() + ": " + (message.length() > 200 ? message.substring(0, 200) + "..." : message));
			}
		} catch (IOException e) {
			Logger.getInstance().error("MultipleConnection", "Could not send to " + getDeviceName() + ": " + e.getMessage());
			close();
		}
	}

	public void disconnect(String reason) {
		Logger.getInstance().info("MultipleConnection", "Disconnecting " + getDeviceName() + ": " + reason);
		// A close code of 0 skips the close message; the default of -1 sends it.
		if (closeCode != 0) {
			sendMessage(new JSONObject().put("type", "close").put("reason", reason).toString(), true);
		}
		close();
	}

	private void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
			Logger.getInstance().error("MultipleConnection", "Could not close the connection with " + getDeviceName() + ": " + e.getMessage());
		}
	}

	public void onConnected() {
		Logger.getInstance().info("MultipleConnection", "Connected: " + getDeviceName() + " " + clientInfo + " at " + address + ", client " + clientId + ", device " + deviceId
				+ ", platform " + platform + ", mode " + mode + ", " + width + "x" + height);
		EventBusHolder.getBus().post(new HandshakeFinishedEvent());
	}

	public synchronized void cleanup() {
		if (cleanedUp) {
			return;
		}
		cleanedUp = true;
		pingTimer.cancel();
		// Only a connection that is still open is told the reason before the socket closes.
		if (!closed) {
			disconnect("connection ended (close code " + closeCode + ")");
		}
		ConnectionManager.getInstance().removeConnection(this);
	}

	public void updateState(int state) {
		connectionState = state;
		EventBusHolder.getBus().post(new ConnectionStatesChangedEvent());
	}

	void syncStates() {
		listener.onStatesChanged();
	}

	void handleBinding(Binding binding) {
		listener.onBinding(binding);
	}

	public void handleUpgradeInfo(JSONObject json) {
		ArrayList<UpgradeInfo> list = new ArrayList<>();
		JSONArray upgrades = json.optJSONArray("upgrades");
		if (upgrades != null) {
			for (int i = 0; i < upgrades.length(); i++) {
				JSONObject entry = upgrades.getJSONObject(i);
				// The id may be any JSON value and is turned into a string. A missing id throws
				// JSONException.
				list.add(new UpgradeInfo(entry.get("id").toString(), entry.optBoolean("enabled")));
			}
		}
		listener.onUpgradeInfo(list);
	}

	public void setUpgradeInfo(ArrayList<UpgradeInfo> upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}

	public void sendPage(Page page) {
		// Recorded before sending, so ConnectionManager routes later updates for this page to this
		// device.
		pagePath = page.getPath();
		pageName = page.getName();
		JSONObject message = new JSONObject();
		message.put("type", "page");
		message.put("path", page.getPath());
		message.put("name", page.getName());
		message.put("page", page.encode(true));
		sendMessage(message.toString(), false);
		page.watchFiles();
	}

	public void sendSliderValue(String name, int value) {
		sendMessage(new JSONObject().put("type", "sliderValue").put("name", name).put("value", value).toString(), false);
	}

	public void sendImage(String pageId, int x, int y, File file, String imageName, boolean auto) {
		JSONObject message = new JSONObject();
		message.put("type", "image");
		message.put("page", pageId);
		message.put("auto", auto);
		message.put("COMMUNICATION_RESULT_IMAGE_NAME", imageName);
		// The image file's bytes travel as base64 text inside the JSON message.
		message.put("COMMUNICATION_RESULT_IMAGE", FileUtils2.readAsBase64(file));
		message.put("x", x);
		message.put("y", y);
		sendMessage(message.toString(), false);
	}

	public boolean isConnected() {
		// Connected means close() has not run and the socket itself is not closed.
		return !closed && !socket.isClosed();
	}

	public int getType() {
		return connectionState;
	}

	/**
	 * Prefers the client name, then the device model, then the IP address, skipping blank values.
	 */
	public String getDeviceName() {
		if (!clientName.isBlank()) {
			return clientName;
		}
		return clientInfo != null && !clientInfo.getModel().isBlank() ? clientInfo.getModel() : address;
	}

	public String getName() {
		return getDeviceName();
	}

	public String getAddress() {
		return address;
	}

	public String getCurrentPageName() {
		return pageName;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setResolution(int width, int height) {
		this.width = width;
		this.height = height;
		EventBusHolder.getBus().post(new DeviceDataChangedEvent());
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setScene(SceneMessage scene) {
		this.scene = scene;
	}
}
