/*
 * Moves the settings stage with the mouse during a drag, keeping the grab point fixed under the
 * cursor.
 */
package app.gui.settings;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class WindowDragHandler implements EventHandler<MouseEvent> {
    private SettingsWindow owner;

    WindowDragHandler(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(MouseEvent mouseEvent) {
        // Example: grabbing at scene x 40 and dragging to screen x 500 places the stage at x 460.
        this.owner.stage.setX(mouseEvent.getScreenX() - this.owner.dragX);
        this.owner.stage.setY(mouseEvent.getScreenY() - this.owner.dragY);
    }
}
