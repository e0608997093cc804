/*
 * Immutable pair of a device identifier and its display name.
 */
package app.core.audio;

public final class AudioDevice {
	private final String id;
	private final String name;

	public AudioDevice(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public final String getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}
}
