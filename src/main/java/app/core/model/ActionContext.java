package app.core.model;

import java.util.concurrent.ConcurrentHashMap;

public final class ActionContext {

	private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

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
}
