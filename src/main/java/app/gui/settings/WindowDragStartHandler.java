/*
 * Records where the mouse was pressed within the scene. The drag handler subtracts these offsets
 * from screen coordinates to position the stage.
 */
package app.gui.settings;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class WindowDragStartHandler implements EventHandler<MouseEvent> {
    private SettingsWindow owner;

    WindowDragStartHandler(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(MouseEvent mouseEvent) {
        this.owner.dragX = mouseEvent.getSceneX();
        this.owner.dragY = mouseEvent.getSceneY();
    }
}
