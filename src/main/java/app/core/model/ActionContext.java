package app.core.model;

import app.core.connection.ClientConnection;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ActionContext {

	private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

	public ActionContext() {
	}

	/** A run for a button: its page, grid position and enabled flag, the device it serves and the page's settings. */
	public ActionContext(String pageName, GridPosition position, boolean enabled, ClientConnection connection, JSONObject pageSettings) {
	}

	public void put(String key, String value) {
		// A null value removes the key, because ConcurrentHashMap does not accept null values.
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public String getLocalValue(String key) {
		return values.get(key);
	}
}
