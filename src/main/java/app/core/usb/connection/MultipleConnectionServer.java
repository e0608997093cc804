/*
 * Accepts device connections on their own port, on a daemon thread. Each accepted socket becomes a
 * ClientConnection, gets a DeviceConnectionListener, is added to ConnectionManager and is then
 * started. An accept failure is logged and the loop continues with the next client.
 */
package app.core.usb.connection;

import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.state.AppSettings;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public final class MultipleConnectionServer {

	private ServerSocket serverSocket;

	public static int getPort() {
		// Uses the "multipleConnectionPort" setting if present, otherwise one above Pref's port;
		// with Pref's default of 12136 this gives 12137.
		return AppSettings.getInstance().getInt("multipleConnectionPort", Pref.getInstance().getPort() + 1);
	}

	public void start() throws IOException {
		// No bind address is given, so the socket listens on all local interfaces; a taken port
		// throws from start.
		serverSocket = new ServerSocket(getPort());
		Logger.getInstance().log("MultipleConnection", "Waiting for devices on port " + serverSocket.getLocalPort());
		Thread thread = new Thread(this::acceptDevices, "MultipleConnectionServer");
		thread.setDaemon(true);
		thread.start();
	}

	private void acceptDevices() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Logger.getInstance().log("MultipleConnection", "Device connecting from " + socket.getInetAddress().getHostAddress());
				ClientConnection connection = new ClientConnection(socket);
				// The listener is attached and the connection registered before start is called.
				connection.setListener(new DeviceConnectionListener(connection, socket));
				ConnectionManager.getInstance().addConnection(connection);
				connection.start();
			} catch (IOException e) {
				Logger.getInstance().error("MultipleConnection", "Could not accept a device: " + e.getMessage());
			}
		}
	}
}
