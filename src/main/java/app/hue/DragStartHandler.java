/*
 * Saves the mouse's scene coordinates into the stage's dragX and dragY, which WindowDragHandler
 * subtracts while the window is dragged.
 */
package app.hue;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragStartHandler implements EventHandler<MouseEvent> {
	private final ConnectingStage stage;

	DragStartHandler(ConnectingStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(MouseEvent event) {
		this.stage.dragX = event.getSceneX();
		this.stage.dragY = event.getSceneY();
	}
}
