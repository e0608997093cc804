/*
 * Menu action that calls addFolder on the add menu handler's outer object each time the item
 * fires, ignoring the event.
 */
package app.tree;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AddFolderHandler implements EventHandler<ActionEvent> {
	private final AddMenuHandler closure;

	AddFolderHandler(AddMenuHandler closure) {
		this.closure = closure;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.closure.outer.addFolder();
	}
}
