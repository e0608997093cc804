/*
 * On macOS, starts a daemon thread that listens on a loopback port and keeps a writer to the most
 * recently accepted connection. Key press and mouse click events from the event bus are each sent
 * to that writer as one JSON line. The thread registers for events before it binds the port, so
 * events that arrive before any helper connects are logged and dropped. A failed write clears the
 * writer until the next connection.
 */
package app.apple.actions;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.lifecycle.AppLifecycle;
import app.plugins.input.events.MouseClickEvent;
import app.plugins.input.events.RawKeyPressEvent;
import app.state.AppSettings;
import app.state.EventBusHolder;
import app.state.SystemTrayHelper;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** macOS: starts the installed plugins and hands key presses and mouse clicks to the services helper connected on a local port. */
public final class PluginServer {

	/**
	 * Volatile because the server thread sets it while the event handlers read and clear it.
	 */
	private volatile PrintWriter helper;

	public void start() {
		if (!SystemTrayHelper.isMac()) {
			return;
		}
		Thread thread = new Thread(this::serve, "Plugin Server");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		AppLifecycle.getInstance().complete();
		EventBusHolder.getBus().register(this);
		// Defaults to the app's port plus two (for example 8000 gives 8002) unless macServicesPort
		// is set.
		int port = AppSettings.getInstance().getInt("macServicesPort", Pref.getInstance().getPort() + 2);
		// Backlog of one, bound to the loopback address only, so only local processes can connect.
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			while (true) {
				Socket socket = server.accept();
				// Each accepted connection replaces the writer, so messages go only to the latest
				// helper. Autoflush sends each println at once.
				helper = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
				Logger.getInstance().log("Plugin System", "Services helper connected on port " + port);
			}
		} catch (IOException e) {
			Logger.getInstance().error("Plugin System", "Plugin server stopped: " + e.getMessage());
		}
	}

	@Subscribe
	public void onRawKeyPress(RawKeyPressEvent event) {
		send(new JSONObject().put("type", "keyPress").put("keys", event.getKeys()).put("duration", event.getDuration()));
	}

	@Subscribe
	public void onMouseClick(MouseClickEvent event) {
		send(new JSONObject().put("type", "mouseClick").put("x", event.getX()).put("y", event.getY()).put("clickType", event.getType())
				.put("useCurrentPosition", event.isUseCurrentPosition()));
	}

	private void send(JSONObject message) {
		// Reads the field once, so a concurrent replace or clear cannot change the writer partway
		// through the send.
		PrintWriter out = helper;
		if (out == null) {
			Logger.getInstance().error("Plugin System", "No services helper connected, dropped " + message);
			return;
		}
		out.println(message);
		// PrintWriter swallows IOExceptions and reports them only through checkError. After a
		// failure the writer is cleared, so later messages are dropped until a new connection
		// arrives.
		if (out.checkError()) {
			helper = null;
			Logger.getInstance().error("Plugin System", "Services helper disconnected, dropped " + message);
		}
	}
}
