package app.frames;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class BClosure4 implements EventHandler<ActionEvent> {
	private final FlowEditorStage stage;

	BClosure4(FlowEditorStage outer, FlowEditorStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(ActionEvent event) {
		this.stage.setMaximized(!this.stage.isMaximized());
	}
}
