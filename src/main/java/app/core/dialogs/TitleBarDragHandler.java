/*
 * Moves the ProgressStage while its title bar is dragged, keeping the grab point under the cursor
 * by subtracting the offsets recorded on press.
 */
package app.core.dialogs;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class TitleBarDragHandler implements EventHandler<MouseEvent> {

	private ProgressStage stage;

	TitleBarDragHandler(ProgressStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(MouseEvent mouseEvent) {
		stage.setX(mouseEvent.getScreenX() - stage.offsetX);
		stage.setY(mouseEvent.getScreenY() - stage.offsetY);
	}
}
