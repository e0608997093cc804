package app.gui.settings;

import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CreateBackupHandler implements EventHandler<ActionEvent> {
    private SettingsWindow owner;

    CreateBackupHandler(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(ActionEvent event) {
        DesktopUtils.createBackup(this.owner.stage);
        // Rebuilds the current page so the backup list shows the folder's contents after the call.
        this.owner.refresh();
    }
}
