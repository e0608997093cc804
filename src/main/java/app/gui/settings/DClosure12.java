package app.gui.settings;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DClosure12 implements EventHandler<MouseEvent> {
    private SettingsWindow owner;

    DClosure12(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(MouseEvent mouseEvent) {
        this.owner.dragX = mouseEvent.getSceneX();
        this.owner.dragY = mouseEvent.getSceneY();
    }
}
