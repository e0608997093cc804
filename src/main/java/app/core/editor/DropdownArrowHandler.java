/*
 * Turns an action event from a dropdown's arrow into a click callback that carries that field, and
 * ignores the event when no listener is set.
 */
package app.core.editor;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class DropdownArrowHandler implements EventHandler<ActionEvent> {
	private final DropdownField field;
	private final ClickListener listener;

	DropdownArrowHandler(DropdownField field, ClickListener listener) {
		this.field = field;
		this.listener = listener;
	}

	@Override
	public final void handle(ActionEvent event) {
		if (this.listener != null) {
			this.listener.onClick(this.field);
		}
	}
}
