package app.gui.settings;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class DClosure20 implements EventHandler<ActionEvent> {
    private SettingsWindow owner;

    DClosure20(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(ActionEvent event) {
        this.owner.updateView();
    }
}
