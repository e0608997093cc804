/*
 * Refreshes the device list whenever the source type changes, since the first volume entry depends
 * on it.
 */
package app.event.state;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AudioSourceTypeHandler implements EventHandler<ActionEvent> {
	private final OnStateAwarenessChange action;

	AudioSourceTypeHandler(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.action.refreshDevices();
	}
}
