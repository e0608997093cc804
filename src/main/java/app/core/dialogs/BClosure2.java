package app.core.dialogs;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class BClosure2 implements EventHandler<MouseEvent> {

	private ProgressStage stage;

	BClosure2(ProgressStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(MouseEvent mouseEvent) {
		stage.setX(mouseEvent.getScreenX() - stage.offsetX);
		stage.setY(mouseEvent.getScreenY() - stage.offsetY);
	}
}
