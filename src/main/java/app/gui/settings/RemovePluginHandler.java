/*
 * Uninstalls a plugin after confirmation. The plugin is disallowed, stopped, dropped from the
 * preferences and deleted, and then the plugin list and action service are reloaded.
 */
package app.gui.settings;

import app.core.actions.ActionService;
import app.core.dialogs.AlertHelper;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.modules.ImageSource;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RemovePluginHandler implements EventHandler<ActionEvent> {
    private final ImageSource plugin;
    private SettingsWindow settingsFrame;

    RemovePluginHandler(SettingsWindow frame, ImageSource imageSource) {
        this.settingsFrame = frame;
        this.plugin = imageSource;
    }

    @Override
    public final void handle(ActionEvent event) {
        if (AlertHelper.confirm(Messages.get("SettingsFrame.msg_sure_to_remove_plugin"))) {
            // Disallowing and stopping come before deletion, so the plugin is not running when
            // delete() is called.
            this.plugin.setAllowed(false);
            this.plugin.stop();
            Pref.getInstance().removePlugin(this.plugin.getId());
            this.plugin.delete();
            // The plugin list is rebuilt later on the FX thread, with an empty string argument.
            // The action reload runs at once on the current thread.
            Platform.runLater(() -> this.settingsFrame.showPlugins(""));
            ActionService.getInstance().reload();
        }
    }
}
