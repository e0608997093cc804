/*
 * Deletes one backup directory after the user confirms, then refreshes the settings window.
 */
package app.gui.settings;

import app.core.dialogs.AlertHelper;
import app.core.logging.Logger;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.apache.commons.io.FileUtils;

final class DeleteBackupHandler implements EventHandler<ActionEvent> {
    private final File backupDir;
    private SettingsWindow owner;

    DeleteBackupHandler(SettingsWindow view, File file) {
        this.owner = view;
        this.backupDir = file;
    }

    @Override
    public final void handle(ActionEvent event) {
        File file = this.backupDir;
        if (AlertHelper.confirm(Messages.get("SettingsFrame.are_you_sure_to_delete_backup"))) {
            try {
                // Removes the directory and everything under it. The refresh runs only if deletion
                // succeeds. A failure is logged with the directory's absolute path, and the user
                // is not told.
                FileUtils.deleteDirectory(file);
                this.owner.refresh();
            } catch (IOException e) {
                Logger.getInstance().error("Icon Pack", "Cannot remove the icon pack from " + file.getAbsolutePath());
            }
        }
    }
}
