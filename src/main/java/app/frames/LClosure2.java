package app.frames;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class LClosure2 implements EventHandler<MouseEvent> {

  private ChangelogFrame frame;

  LClosure2(ChangelogFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void handle(MouseEvent mouseEvent) {
    frame.dragOffsetX = mouseEvent.getSceneX();
    frame.dragOffsetY = mouseEvent.getSceneY();
  }
}
