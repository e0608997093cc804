/*
 * Click handler that removes the action's name from the favorites in the preferences and then
 * passes the panel's current type back to setType.
 */
package app.core.actions;

import app.core.utilities.Pref;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RemoveFavoriteHandler implements EventHandler<ActionEvent> {
	private final TouchActionPanel panel;
	private final ActionInfo info;

	RemoveFavoriteHandler(TouchActionPanel panel, ActionInfo info) {
		this.panel = panel;
		this.info = info;
	}

	@Override
	public final void handle(ActionEvent event) {
		Pref.getInstance().removeFavorite(this.info.getName());
		this.panel.setType(this.panel.type);
	}
}
