/*
 * On an action event, reads the owning action's compare combo and, when it holds a value, stores
 * the compare mode that parseCompareMode derives from that label.
 */
package app.event.state;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CustomCompareHandler implements EventHandler<ActionEvent> {
	private final OnStateAwarenessChange action;

	CustomCompareHandler(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void handle(ActionEvent event) {
		// A null value means nothing is selected, so it is skipped and the stored mode stays
		// unchanged.
		if (this.action.compareCombo.getValue() != null) {
			this.action.setCompareMode(OnStateAwarenessChange.parseCompareMode(this.action.compareCombo.getValue()));
		}
	}
}
