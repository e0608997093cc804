/*
 * Opens the connecting stage for a bridge as an application-modal child of the settings window.
 */
package app.gui.settings;

import app.hue.ConnectingStage;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Modality;

final class ConnectHueBridgeHandler implements EventHandler<ActionEvent> {
    private SettingsWindow owner;

    ConnectHueBridgeHandler(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(ActionEvent event) {
        SettingsWindow window = this.owner;
        ConnectingStage connectingStage = new ConnectingStage(window);
        // Owner and modality must be set before show(). APPLICATION_MODAL blocks input to the
        // app's other windows until the connecting stage closes.
        connectingStage.initOwner(window);
        connectingStage.initModality(Modality.APPLICATION_MODAL);
        connectingStage.show();
    }
}
