/*
 * Runs the plugin action for the stored plugin name through the settings window's static helper,
 * then reloads this window.
 */
package app.gui.settings;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RestartPluginHandler implements EventHandler<ActionEvent> {
    private final String pluginId;
    private final String pluginName;
    private SettingsWindow settingsView;

    RestartPluginHandler(SettingsWindow view, String str, String str2) {
        this.settingsView = view;
        this.pluginId = str;
        this.pluginName = str2;
    }

    @Override
    public final void handle(ActionEvent event) {
        SettingsWindow.runPluginAction(this.pluginName);
        this.settingsView.reload();
    }
}
