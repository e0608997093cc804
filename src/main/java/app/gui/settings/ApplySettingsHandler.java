/*
 * Action handler that forwards each button press to the owning settings window, which then updates
 * its view.
 */
package app.gui.settings;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ApplySettingsHandler implements EventHandler<ActionEvent> {
    private SettingsWindow owner;

    ApplySettingsHandler(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(ActionEvent event) {
        this.owner.updateView();
    }
}
