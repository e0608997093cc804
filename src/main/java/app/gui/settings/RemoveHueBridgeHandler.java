/*
 * Removes one stored bridge by its id, then asks the settings window to refresh its bridge
 * display.
 */
package app.gui.settings;

import app.hue.HueBridge;
import app.hue.HueBridges;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RemoveHueBridgeHandler implements EventHandler<ActionEvent> {
    private final HueBridge bridge;
    private SettingsWindow owner;

    RemoveHueBridgeHandler(SettingsWindow view, HueBridge hueBridge) {
        this.owner = view;
        this.bridge = hueBridge;
    }

    @Override
    public final void handle(ActionEvent event) {
        // No confirmation is asked, so removal happens on the first press.
        HueBridges.removeBridge(this.bridge.getId());
        this.owner.refreshBridges();
    }
}
