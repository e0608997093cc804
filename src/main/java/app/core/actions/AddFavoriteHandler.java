/*
 * Stores the entry's name as a favourite through Pref, then re-applies the panel's current type
 * through setType.
 */
package app.core.actions;

import app.core.utilities.Pref;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AddFavoriteHandler implements EventHandler<ActionEvent> {
	private final TouchActionPanel panel;
	private final ActionInfo info;

	AddFavoriteHandler(TouchActionPanel panel, ActionInfo info) {
		this.panel = panel;
		this.info = info;
	}

	@Override
	public final void handle(ActionEvent event) {
		// Favourites are stored by display name.
		Pref.getInstance().addFavorite(this.info.getName());
		this.panel.setType(this.panel.type);
	}
}
