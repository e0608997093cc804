package app.core.actions;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class BClosure2 implements EventHandler<ActionEvent> {
	private final TouchActionPanel panel;

	BClosure2(TouchActionPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.panel.showCategoryPicker(this.panel.type);
	}
}
