/*
 * Closes the flow editor: saves its window size, disposes and hides it, then clears its saving
 * flag last.
 */
package app.frames;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ExitButtonHandler implements EventHandler<ActionEvent> {
	private final FlowEditorStage stage;

	ExitButtonHandler(FlowEditorStage outer, FlowEditorStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.stage.saveWindowSize();
		this.stage.dispose();
		this.stage.hide();
		this.stage.saving.set(false);
	}
}
