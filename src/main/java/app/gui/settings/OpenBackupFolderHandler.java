/*
 * After the user confirms, opens the backup folder in the platform's file browser through AWT
 * Desktop.
 */
package app.gui.settings;

import app.core.dialogs.AlertHelper;
import app.frames.Messages;
import app.state.SystemTrayHelper;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class OpenBackupFolderHandler implements EventHandler<ActionEvent> {
    private final File backupFolder;

    OpenBackupFolderHandler(SettingsWindow view, File file) {
        this.backupFolder = file;
    }

    @Override
    public final void handle(ActionEvent event) {
        File file = this.backupFolder;
        if (AlertHelper.confirm(Messages.get("SettingsFrame.do_you_want_to_open_backup_folder"))) {
            // On Linux the open call is posted to the AWT event queue instead of running on the
            // calling thread. On other systems it runs directly.
            if (SystemTrayHelper.isLinux()) {
                EventQueue.invokeLater(() -> {
                    try {
                        // A failure to open is only printed to the error stream, and the user sees
                        // no message.
                        Desktop.getDesktop().open(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
                return;
            }
            try {
                Desktop.getDesktop().open(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
