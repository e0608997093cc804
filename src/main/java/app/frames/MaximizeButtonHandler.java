/*
 * Switches the flow editor between maximized and normal size each time the button fires.
 */
package app.frames;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class MaximizeButtonHandler implements EventHandler<ActionEvent> {
	private final FlowEditorStage stage;

	MaximizeButtonHandler(FlowEditorStage outer, FlowEditorStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.stage.setMaximized(!this.stage.isMaximized());
	}
}
