/*
 * Immutable key/value string pair whose toString renders as "key: value", e.g. "port: 8080".
 */
package app.core.model;

public final class DataEntry {

	private final String key;
	private final String value;

	public DataEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public final String getKey() {
		return key;
	}

	public final String getValue() {
		return value;
	}

	@Override
	public final String toString() {
		return key + ": " + value;
	}
}
