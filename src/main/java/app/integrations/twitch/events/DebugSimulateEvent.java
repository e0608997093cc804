/*
 * Wraps one message string, fixed at construction, behind a getter.
 */
package app.integrations.twitch.events;

public final class DebugSimulateEvent {

	private final String message;

	public DebugSimulateEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
