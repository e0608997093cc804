package app.hue;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class EClosure2 implements EventHandler<MouseEvent> {
	private final ConnectingStage stage;

	EClosure2(ConnectingStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(MouseEvent event) {
		this.stage.dragX = event.getSceneX();
		this.stage.dragY = event.getSceneY();
	}
}
