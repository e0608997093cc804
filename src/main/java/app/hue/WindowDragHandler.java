/*
 * Moves the stage so the point grabbed in DragStartHandler stays under the cursor; e.g. grabbed at
 * 30,10 with the cursor at 500,300, the stage goes to 470,290.
 */
package app.hue;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class WindowDragHandler implements EventHandler<MouseEvent> {
	private final ConnectingStage stage;

	WindowDragHandler(ConnectingStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(MouseEvent event) {
		this.stage.setX(event.getScreenX() - this.stage.dragX);
		this.stage.setY(event.getScreenY() - this.stage.dragY);
	}
}
