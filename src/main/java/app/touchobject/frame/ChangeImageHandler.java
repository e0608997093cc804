/*
 * On click, builds the editor's context menu for the button's window and shows it at the button's
 * lower-left corner, with the button bounds converted to screen coordinates first.
 */
package app.touchobject.frame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.stage.Stage;

final class ChangeImageHandler implements EventHandler<ActionEvent> {
	private final PropertyEditor editor;
	private final Button button;

	ChangeImageHandler(PropertyEditor editor, Button button) {
		this.editor = editor;
		this.button = button;
	}

	@Override
	public final void handle(ActionEvent event) {
		Bounds bounds = this.button.localToScreen(this.button.getBoundsInLocal());
		this.editor.buildContextMenu((Stage) this.button.getScene().getWindow()).show(this.button, bounds.getMinX(), bounds.getMaxY());
	}
}
