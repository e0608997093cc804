/*
 * Mouse-press handler for the grid: it records the press's screen point on the grid, forwards only
 * presses without the modifier or secondary button, and consumes every event.
 */
package app.editor.grid;

import app.state.SystemTrayHelper;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ButtonPressHandler implements EventHandler<MouseEvent> {

	private ButtonGridPane grid;

	ButtonPressHandler(ButtonGridPane grid) {
		this.grid = grid;
	}

	@Override
	public void handle(MouseEvent event) {
		this.grid.pressScreenPoint.x = (int) event.getScreenX();
		this.grid.pressScreenPoint.y = (int) event.getScreenY();

		// mac support
		boolean isLeftClick = event.isControlDown();
		if (SystemTrayHelper.isMac()) {
			// On macOS the Meta (Cmd) key takes the place of Control as the modifier that
			// suppresses forwarding.
			isLeftClick = event.isMetaDown();
		}

		// ignore CTRL/CMD + click and right click
		if (!isLeftClick && !event.isSecondaryButtonDown()) {
			this.grid.onMousePressed(event);
		}
		event.consume();
	}
}
