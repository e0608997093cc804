/*
 * Stores in the owning action whether the negation combo reads exactly "is not", as its not-equal
 * flag.
 */
package app.event.state;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ObsTwitchNegationHandler implements EventHandler<ActionEvent> {
	private final OnStateAwarenessChange action;

	ObsTwitchNegationHandler(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void handle(ActionEvent event) {
		// With no selection the combo value is null, which compares false and clears the flag.
		this.action.setNotEqual("is not".equals(this.action.negationCombo.getValue()));
	}
}
