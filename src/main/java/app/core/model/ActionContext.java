package app.core.model;

import app.core.connection.ClientConnection;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ActionContext {

	private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
	private final String pageName;
	private final GridPosition position;
	private final boolean enabled;
	private final ClientConnection connection;
	private final JSONObject pageSettings;

	public ActionContext() {
		this(null, null, true, null, null);
	}

	/** A run for a button: its page, grid position and enabled flag, the device it serves and the page's settings. */
	public ActionContext(String pageName, GridPosition position, boolean enabled, ClientConnection connection, JSONObject pageSettings) {
		this.pageName = pageName;
		this.position = position;
		this.enabled = enabled;
		this.connection = connection;
		this.pageSettings = pageSettings;
	}

	public void put(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public String getLocalValue(String key) {
		return values.get(key);
	}

	public String getPageName() {
		return pageName;
	}

	public GridPosition getPosition() {
		return position;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ClientConnection getConnection() {
		return connection;
	}

	public JSONObject getPageSettings() {
		return pageSettings;
	}
}
