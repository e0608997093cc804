/*
 * Holds one id string, set in the constructor and never changed.
 */
package app.integrations.twitch.events;

public final class ReconnectEvent {

	private final String id;

	public ReconnectEvent(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
