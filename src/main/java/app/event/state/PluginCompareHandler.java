/*
 * When the compare combo fires and holds a value, converts its label with parseCompareMode and
 * sets the result as the owning action's compare mode.
 */
package app.event.state;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class PluginCompareHandler implements EventHandler<ActionEvent> {
	private final OnStateAwarenessChange action;

	PluginCompareHandler(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void handle(ActionEvent event) {
		// A null combo value is skipped, leaving the current compare mode as it was.
		if (this.action.compareCombo.getValue() != null) {
			this.action.setCompareMode(OnStateAwarenessChange.parseCompareMode(this.action.compareCombo.getValue()));
		}
	}
}
