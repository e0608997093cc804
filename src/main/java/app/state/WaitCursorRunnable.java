/*
 * Shows a wait cursor on the scene root, pauses on the calling thread, and then, on the JavaFX
 * thread, runs the wrapped task and restores the default cursor.
 */
package app.state;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.Scene;

final class WaitCursorRunnable implements Runnable {
  private final Scene scene;
  private final Runnable runnable;

  WaitCursorRunnable(Scene scene, Runnable runnable) {
    this.scene = scene;
    this.runnable = runnable;
  }

  @Override
  public final void run() {
    Platform.runLater(() -> {
      scene.getRoot().setCursor(Cursor.WAIT);
    });
    // Both runLater calls are queued in order, so the wait cursor is set before the task runs.
    DesktopUtils.pause(100L);
    Platform.runLater(() -> {
      runnable.run();
      scene.getRoot().setCursor(Cursor.DEFAULT);
    });
  }
}
