package app.event.state;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CClosure17 implements EventHandler<ActionEvent> {
	private final OnStateAwarenessChange action;

	CClosure17(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.action.refreshDevices();
	}
}
