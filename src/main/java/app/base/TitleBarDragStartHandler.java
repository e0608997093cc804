package app.base;

import app.state.SystemTrayHelper;

import java.awt.MouseInfo;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * {@link EventHandler} that records the press point so the drag handler
 * can keep the cursor anchored under the original press offset.
 *
 * <p>When not on macOS and the window is maximized, pressing restores the
 * window first, sets {@code dragStartX} to the middle of the restored
 * window width and moves the stage X so the cursor stays under the middle
 * of the title bar.
 */
final class TitleBarDragStartHandler implements EventHandler<MouseEvent> {

    private MainStage mainStage;

    TitleBarDragStartHandler(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void handle(MouseEvent ev) {
        // On macOS, or when not maximized, only the plain scene offset is recorded.
        if (!SystemTrayHelper.isMac() && mainStage.isMaximized()) {
            // If maximized then change the size FIRST.
            //   Place orig x somewhere on the window depending where x,y clicked on scene
            //   Y relative can stay the same.
            double mouseX = MouseInfo.getPointerInfo().getLocation().x;

            mainStage.toggleMaximize();
            // Set the drag start x to middle, y the same
            mainStage.dragStartX = mainStage.restoreWidth * 0.5;
            mainStage.dragStartY = ev.getSceneY();
            // And set current x to mouse pointer, y stays the same
            MainStage.instance.setX(mouseX - mainStage.dragStartX);
        } else {
            mainStage.dragStartX = ev.getSceneX();
            mainStage.dragStartY = ev.getSceneY();
        }
    }
}
