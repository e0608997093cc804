/*
 * After confirmation, switches a plugin between allowed-and-running and stopped. It relabels the
 * button to offer the opposite action and reloads the action service.
 */
package app.gui.settings;

import app.core.actions.ActionService;
import app.core.dialogs.AlertHelper;
import app.frames.Messages;
import app.modules.ImageSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

final class TogglePluginHandler implements EventHandler<ActionEvent> {
    private final Button toggleButton;
    private final ImageSource plugin;

    TogglePluginHandler(SettingsWindow view, ImageSource imageSource, Button button) {
        this.plugin = imageSource;
        this.toggleButton = button;
    }

    @Override
    public final void handle(ActionEvent event) {
        // The current allowed flag picks the branch. An allowed plugin is disallowed before it is
        // stopped, and a disallowed one is allowed before it is started.
        if (this.plugin.isAllowed()) {
            if (AlertHelper.confirm(Messages.get("SettingsFrame.msg_sure_to_stop_plugin"))) {
                this.plugin.setAllowed(false);
                this.plugin.stop();
                this.toggleButton.setText(Messages.get("SettingsFrame.plugin_allow_btn"));
                // The reload happens only after a confirmed change. Cancelling either dialog
                // leaves the plugin, the button text and the actions unchanged.
                ActionService.getInstance().reload();
            }
        } else if (AlertHelper.confirm(Messages.get("SettingsFrame.msg_sure_to_start_plugin"))) {
            this.plugin.setAllowed(true);
            this.plugin.start();
            this.toggleButton.setText(Messages.get("SettingsFrame.plugin_revoke_btn"));
            ActionService.getInstance().reload();
        }
    }
}
