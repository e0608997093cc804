/*
 * Holds one id string, fixed at construction, read through getId.
 */
package app.integrations.twitch.events;

public final class KillGhostEvent {

	private final String id;

	public KillGhostEvent(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
