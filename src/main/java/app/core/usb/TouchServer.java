/*
 * Runs a small request server on the configured port, bound to the machine's local IP, with a
 * daemon thread accepting connections one at a time. Each connection is read for one UTF-8 line,
 * answered with one JSON line and closed. RESTORE_WINDOW posts a RestoreStageEvent and replies
 * code 0. Any other type replies 1 with a hint naming the device port, and input that is not JSON
 * replies 2.
 */
package app.core.usb;

import app.core.events.RestoreStageEvent;
import app.core.logging.Logger;
import app.core.usb.connection.MultipleConnectionServer;
import app.core.utilities.Pref;
import app.state.DesktopUtils;
import app.state.EventBusHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the program's port (a second instance finds it taken) and answers one JSON line per connection. */
public final class TouchServer {

	private ServerSocket serverSocket;

	public void start() throws IOException {
		// The ServerSocket constructor throws IOException when the port cannot be bound, and start
		// passes that to its caller before any thread is started. The backlog is 50 pending
		// connections.
		serverSocket = new ServerSocket(Pref.getInstance().getPort(), 50, InetAddress.getByName(DesktopUtils.getNetwork().getLocalIp()));
		Logger.getInstance().log("Connection", "Server listening on " + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort());
		Thread thread = new Thread(this::acceptRequests, "TouchServer");
		thread.setDaemon(true);
		thread.start();
	}

	private void acceptRequests() {
		// Runs until serverSocket is closed, serving one client at a time on this single thread.
		while (!serverSocket.isClosed()) {
			// try-with-resources closes each client socket after at most one reply, so a client
			// must reconnect for every request.
			try (Socket socket = serverSocket.accept()) {
				// A 5-second read timeout keeps a silent client from blocking the single accept
				// thread. The resulting SocketTimeoutException is an IOException and is only
				// logged below.
				socket.setSoTimeout(5000);
				String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
				// readLine gives null when the client closes without sending a line, and then
				// nothing is written back.
				if (line != null) {
					// Autoflush is on, so println pushes the reply out before the socket is closed
					// at the end of the try block.
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
					out.println(answer(line));
				}
			} catch (IOException e) {
				Logger.getInstance().error("Connection", "Server request failed: " + e.getMessage());
			}
		}
	}

	private static JSONObject answer(String line) {
		JSONObject reply = new JSONObject();
		try {
			// optString returns "" when the field is missing, so valid JSON without a type falls
			// into the unknown-request branch with type ''.
			String type = new JSONObject(line).optString("COMMUNICATION_TYPE");
			if (type.equals("RESTORE_WINDOW")) {
				Logger.getInstance().log("System", "Another instance asked to restore this window");
				EventBusHolder.getBus().post(new RestoreStageEvent());
				reply.put("COMMUNICATION_RESULT_CODE", 0);
			} else {
				reply.put("COMMUNICATION_RESULT_CODE", 1);
				reply.put("COMMUNICATION_RESULT_MESSAGE", "Unknown request '" + type + "'; devices connect on port " + MultipleConnectionServer.getPort());
			}
		} catch (JSONException e) {
			reply.put("COMMUNICATION_RESULT_CODE", 2);
			reply.put("COMMUNICATION_RESULT_MESSAGE", "Not a JSON request: " + e.getMessage());
		}
		return reply;
	}
}
