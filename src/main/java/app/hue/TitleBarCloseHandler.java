/*
 * Closes the connecting stage, first interrupting its connect thread when one is set; the
 * interrupt only signals that thread and does not wait for it to stop.
 */
package app.hue;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TitleBarCloseHandler implements EventHandler<ActionEvent> {
	private final ConnectingStage stage;

	TitleBarCloseHandler(ConnectingStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(ActionEvent event) {
		if (this.stage.connectThread != null) {
			this.stage.connectThread.interrupt();
		}
		this.stage.close();
	}
}
