/*
 * Action handler that ignores the event itself and calls pickImage on the editor with the stage
 * captured at construction.
 */
package app.touchobject.frame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

final class ImageFromFileHandler implements EventHandler<ActionEvent> {
	private final PropertyEditor editor;
	private final Stage stage;

	ImageFromFileHandler(PropertyEditor editor, Stage stage) {
		this.editor = editor;
		this.stage = stage;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.editor.pickImage(this.stage);
	}
}
