/*
 * Runs a backup on an action event by handing the static MainStage.instance to
 * DesktopUtils.createBackup; the constructor's MainStage argument is ignored.
 */
package app.base;

import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * {@link EventHandler} that calls {@link DesktopUtils#createBackup(javafx.stage.Stage)}.
 */
final class CreateBackupHandler implements EventHandler<ActionEvent> {

    CreateBackupHandler(MainStage mainStage) {
    }

    @Override
    public final void handle(ActionEvent event) {
        DesktopUtils.createBackup(MainStage.instance);
    }
}
