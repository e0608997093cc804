/*
 * On mouse press, stores on the changelog frame where the pointer lies within the scene, for the
 * frame's drag code to use as an offset.
 */
package app.frames;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ChangelogDragStartHandler implements EventHandler<MouseEvent> {

  private ChangelogFrame frame;

  ChangelogDragStartHandler(ChangelogFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void handle(MouseEvent mouseEvent) {
    frame.dragOffsetX = mouseEvent.getSceneX();
    frame.dragOffsetY = mouseEvent.getSceneY();
  }
}
