/*
 * After the user confirms, restores a backup by running a RestoreBackupTask.
 */
package app.gui.settings;

import app.core.dialogs.AlertHelper;
import app.frames.Messages;
import app.state.DesktopUtils;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RestoreBackupHandler implements EventHandler<ActionEvent> {
    private final File backupFile;
    private SettingsWindow owner;

    RestoreBackupHandler(SettingsWindow view, File file) {
        this.owner = view;
        this.backupFile = file;
    }

    @Override
    public final void handle(ActionEvent event) {
        File file = this.backupFile;
        if (AlertHelper.confirm(Messages.get("SettingsFrame.are_you_sure_to_restore_backup"))) {
            // The task is handed to runWithOverlay together with the window's scene, so the
            // restore runs under that helper instead of directly inside this handler.
            DesktopUtils.runWithOverlay(this.owner.getScene(), new RestoreBackupTask(this, file));
        }
    }
}
