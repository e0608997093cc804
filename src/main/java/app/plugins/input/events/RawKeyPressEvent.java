/*
 * Immutable value pairing a key string with an integer duration, stored as given.
 */
package app.plugins.input.events;

public final class RawKeyPressEvent {

	private final String keys;
	private final int duration;

	public RawKeyPressEvent(String keys, int duration) {
		this.keys = keys;
		this.duration = duration;
	}

	public String getKeys() {
		return keys;
	}

	public int getDuration() {
		return duration;
	}
}
