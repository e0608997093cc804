/*
 * A button handler that asks the panel to show its category picker for the panel's current type.
 */
package app.core.actions;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CategoriesButtonHandler implements EventHandler<ActionEvent> {
	private final TouchActionPanel panel;

	CategoriesButtonHandler(TouchActionPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.panel.showCategoryPicker(this.panel.type);
	}
}
