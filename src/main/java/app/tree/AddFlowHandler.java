/*
 * Menu action that calls openEditor(null) on the add menu handler's outer object; a null flow asks
 * for a new flow.
 */
package app.tree;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AddFlowHandler implements EventHandler<ActionEvent> {
	private final AddMenuHandler closure;

	AddFlowHandler(AddMenuHandler closure) {
		this.closure = closure;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.closure.outer.openEditor(null);
	}
}
