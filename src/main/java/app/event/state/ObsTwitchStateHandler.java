/*
 * Forwards the state combo's selected value to the owning action's setState on each action event.
 */
package app.event.state;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ObsTwitchStateHandler implements EventHandler<ActionEvent> {
	private final OnStateAwarenessChange action;

	ObsTwitchStateHandler(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void handle(ActionEvent event) {
		// A null value, meaning no selection, is ignored so the earlier state is kept.
		if (this.action.stateCombo.getValue() != null) {
			this.action.setState(this.action.stateCombo.getValue());
		}
	}
}
