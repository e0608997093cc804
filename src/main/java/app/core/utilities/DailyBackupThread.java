package app.core.utilities;

import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * This is a streamlined utility for creating daily backups of the application data.
 * It copies the application data into a dated folder below the "auto" backup location.
 * When more than three backups exist, it deletes the first one found that is older than two days.
 */
public final class DailyBackupThread extends Thread {
    /**
     * The main method that executes the backup process
     * 1. Skips the backup if one already exists for today
     * 2. Prunes an old backup, or creates the backup location if it doesn't exist
     * 3. Copies the application data to today's backup directory
     */
    @Override
    public final void run() {
        
        // Check if today's backup already exists        
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // The folder name is 8 digits (year, month, day) in local time, and pruning below parses
        // folder names with this same formatter, so both uses must keep one format.
        String backupDate = dateFormat.format(new Date());
        String backupPath = AppPaths.getBackupDirectory() + File.separator + "auto" + File.separator + backupDate + File.separator;
        File backupDir = new File(backupPath);
        // The folder existing counts as today's backup being done, whatever it contains.
        if(backupDir.exists()) {
            Logger.getInstance().info("Auto-Backup", "Daily backup already created, skipping auto-backup.");
            return;
        }
        
        // Prune old backups
        backupPath = AppPaths.getBackupDirectory() + File.separator + "auto" + File.separator;
        backupDir = new File(backupPath);
        if(backupDir.exists()) {
            File[] backups = backupDir.listFiles();
            // Pruning only starts once the "auto" folder holds four or more entries.
            if(backups.length > 3) {
                Logger.getInstance().info("Auto-Backup", "Cleaning up old backups.");
                
                // Get the current date
                long now = new Date().getTime();
                
                 // Delete the first backup found that is more than 2 days old.
                for ( File backup : backups ) {
                    try {
                        // Entries whose names don't parse as yyyyMMdd throw, are logged, and the
                        // loop moves on to the next entry.
                        long backupTime = dateFormat.parse(backup.getName()).getTime();
                        long diff = now - backupTime;
                        // Two days is 172,800,000 ms, which still fits in an int. Folder names
                        // parse to local midnight, so today's and yesterday's folders are never
                        // older than 48 hours, but a folder from two days ago is.
                        if(diff > (1000 * 60 * 60 * 24 * 2)) {
                            Logger.getInstance().info("Auto-Backup", "Pruning backup: " + backup.getName());
                            FileUtils.deleteDirectory(backup);
                            // At most one backup is deleted per run.
                            break;
                        }
                    }
                    catch (Exception e) {
                        Logger.getInstance().error("Auto-Backup", "Pruning old backups failed...  (Error: "+e.getMessage()+")");
                    }
                }
            }
        } else {
            // Only the parent "auto" folder is created here; the copy below creates today's
            // folder.
            backupDir.mkdirs();
        }
        
        // Create a new backup if none exists for today...
        backupPath = AppPaths.getBackupDirectory() + File.separator + "auto" + File.separator + backupDate + File.separator;
        backupDir = new File(backupPath);
        
        try {
            // Copies the whole data directory. A failure is logged and ends the run.
            FileUtils.copyDirectory(new File(AppPaths.getDataDirectory()), backupDir);
            Logger.getInstance().info("Auto-Backup", "Daily backup created!");
        }
        catch (Exception e) {
            Logger.getInstance().error("Auto-Backup", "Daily backup failed... Please ensure you make manual backups. (Error: "+e.getMessage()+")");
            return;
        }
    }
}
