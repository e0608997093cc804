package app.core.actions;

import app.core.utilities.Pref;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class BClosure6 implements EventHandler<ActionEvent> {
	private final TouchActionPanel panel;
	private final ActionInfo info;

	BClosure6(TouchActionPanel panel, ActionInfo info) {
		this.panel = panel;
		this.info = info;
	}

	@Override
	public final void handle(ActionEvent event) {
		Pref.getInstance().addFavorite(this.info.getName());
		this.panel.setType(this.panel.type);
	}
}
