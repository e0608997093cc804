/*
 * Backs up the application's data directory as a JavaFX Task, so the copy runs off the JavaFX
 * thread. call delegates to runBackup. runBackup copies the whole data directory into a new
 * subfolder of the backup directory, named by the current time. Every UI change goes through
 * Platform.runLater, because the task thread must not touch the scene graph. Both outcomes close
 * the progress window and show an alert.
 */
package app.state;

import app.core.dialogs.AlertHelper;
import app.core.dialogs.ProgressStage;
import app.core.dialogs2.AppPaths;
import app.core.events.BackupDoneEvent;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.Cursor;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;

final class DataBackupTask extends Task<Integer> {
  private final Stage stage;
  private final ProgressStage window;

  DataBackupTask(Stage stage, ProgressStage window) {
    this.stage = stage;
    this.window = window;
  }

  /**
   * The result is 0 on both success and failure, so callers cannot use the returned value to tell
   * the two apart. Only the success path posts BackupDoneEvent.
   */
  private Integer runBackup() {
    // The folder name follows the pattern yyyyMMdd-HHmmss, so two backups started within the same
    // second target the same folder.
    String timestamp = (new SimpleDateFormat("yyyyMMdd-HHmmss")).format(new Date());
    String newFolderName = AppPaths.getBackupDirectory() + File.separator + timestamp;
    File newFolder = new File(newFolderName);
    javafx.application.Platform.runLater(() -> {
      stage.getScene().setCursor(Cursor.WAIT);
    });

    try {
      FileUtils.copyDirectory(new File(AppPaths.getDataDirectory()), newFolder);
    }
    catch (IOException ex) {
      // On a copy failure the method returns early, so no info alert appears and no
      // BackupDoneEvent is posted.
      javafx.application.Platform.runLater(() -> {
        window.getScene().setCursor(Cursor.DEFAULT);
        window.close();
        AlertHelper.showError(Messages.getString("SettingsStage.could_not_create_backup_error"));
      });
      return 0;
    }

    javafx.application.Platform.runLater(() -> {
      window.getScene().setCursor(Cursor.DEFAULT);
      window.close();
      AlertHelper.showInfo(Messages.getString("SettingsStage.backup_succesful"));
      EventBusHolder.getBus().post(new BackupDoneEvent());
    });
    return 0;
  }

  protected final Integer call() {
    return this.runBackup();
  }
}
