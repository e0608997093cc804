/*
 * Replaces the application's data folder with the contents of a backup directory. Before anything
 * is deleted, plugins are stopped, any still running are force-closed, and settings are shut down.
 * A completed copy and a failed copy both end in a fatal alert. An I/O failure before the copy
 * shows an ordinary error instead.
 */
package app.gui.settings;

import app.core.dialogs2.AppPaths;
import app.core.dialogs.AlertHelper;
import app.core.logging.Logger;
import app.frames.Messages;
import app.lifecycle.AppLifecycle;
import app.state.AppSettings;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class RestoreBackupTask implements Runnable {
    private final File backupDir;

    RestoreBackupTask(RestoreBackupHandler outer, File file) {
        this.backupDir = file;
    }

    @Override
    public final void run() {
        File file = new File(AppPaths.getDataFolderPath());
        try {
            Logger.getInstance().info("Auto-Backup", "Stopping plugins...");
            AppLifecycle.getInstance().stopPlugins();
            Logger.getInstance().info("Auto-Backup", "Force close not stopped plugins...");
            AppLifecycle.getInstance().forceClosePlugins();
            // Settings are shut down after the plugins and before the delete, so they are closed
            // by the time the folder is removed.
            AppSettings.getInstance().shutdown();
            Logger.getInstance().info("Auto-Backup", "Delete current data folder...");
            // If deleting the current folder throws IOException, the copy never starts, and the
            // outer catch shows an error asking the user to try again.
            FileUtils.deleteDirectory(file);
            Logger.getInstance().info("Auto-Backup", "Restore backup to data folder...");
            try {
                // Any exception from the copy is caught here. By this point the old data folder is
                // already gone, so the user is told to restore manually instead of retrying.
                FileUtils.copyDirectory(this.backupDir, file);
            } catch (Exception e) {
                Logger.getInstance().error("Auto-Backup", "Restore backup failed: " + e.getMessage());
                Logger.getInstance().error("Auto-Backup", "Restore backup failed: Try to restore the backup manually, more information check https://www.deskdeck.example/faq.php?faqId=restoring-backups");
                AlertHelper.showFatal("Restoring the backup failed. Please restore the backup manually, visit our websites FAQ for a guide.");
                return;
            }
            AlertHelper.showFatal(Messages.get("SettingsFrame.backup_is_restored_tp_will_be_closed_please_restart"));
        } catch (IOException e2) {
            Logger.getInstance().error("Auto-Backup", "Backup failed: " + e2.getMessage());
            AlertHelper.showError("Something went wrong...", "Restoring the backup failed. Please try again. If it fails again, visit our websites FAQ for a guide to restore the backup manually.");
        }
    }
}
