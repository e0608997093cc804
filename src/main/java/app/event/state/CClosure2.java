package app.event.state;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CClosure2 implements EventHandler<ActionEvent> {
	private final OnStateAwarenessChange action;

	CClosure2(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.action.setNotEqual("is not".equals(this.action.negationCombo.getValue()));
	}
}
