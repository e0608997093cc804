/*
 * Records where the title bar was pressed, in scene coordinates, for TitleBarDragHandler to
 * subtract while dragging.
 */
package app.core.dialogs;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class TitleBarPressHandler implements EventHandler<MouseEvent> {

	private ProgressStage stage;

	TitleBarPressHandler(ProgressStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(MouseEvent mouseEvent) {
		stage.offsetX = mouseEvent.getSceneX();
		stage.offsetY = mouseEvent.getSceneY();
	}
}
