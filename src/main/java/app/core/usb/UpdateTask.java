package app.core.usb;

import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/** Sends one message to the devices showing a page: the given connection, or all of them when it is null. */
public final class UpdateTask extends Thread {

	private final ClientConnection connection;
	/**
	 * Defaults: with no page path set, only connections whose pagePath is "" match, and they are
	 * sent "{}".
	 */
	private String pagePath = "";
	private JSONObject data = new JSONObject();

	/**
	 * A null connection is resolved when the task runs, so a broadcast reaches the connections
	 * open at that moment.
	 */
	public UpdateTask(ClientConnection connection) {
		super("UpdateTask");
		this.connection = connection;
		setDaemon(true);
	}

	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public void run() {
		Collection<ClientConnection> targets = connection != null ? List.of(connection) : ConnectionManager.getInstance().getConnections();
		for (ClientConnection target : targets) {
			// Only connections of type 3 that show exactly this page path receive the message.
			if (target.getType() == 3 && pagePath.equals(target.pagePath)) {
				target.sendMessage(data.toString(), false);
			}
		}
	}
}
