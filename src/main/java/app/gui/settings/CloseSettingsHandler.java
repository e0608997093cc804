/*
 * Closes the settings window. It first unregisters the window from the shared event bus, so the
 * hidden window stops receiving bus events, and then hides its stage.
 */
package app.gui.settings;

import app.state.EventBusHolder;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CloseSettingsHandler implements EventHandler<ActionEvent> {
    private SettingsWindow owner;

    CloseSettingsHandler(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(ActionEvent event) {
        EventBusHolder.getBus().unregister(this.owner);
        this.owner.stage.hide();
    }
}
