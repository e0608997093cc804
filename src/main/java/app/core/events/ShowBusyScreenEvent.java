/*
 * Immutable event carrying a message string fixed at construction.
 */
package app.core.events;

public final class ShowBusyScreenEvent {

	private final String message;

	public ShowBusyScreenEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
