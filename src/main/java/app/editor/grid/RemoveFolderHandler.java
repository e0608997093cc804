/*
 * Opens the folder-removal dialog, owned by the main stage, with a RemoveFolderCallback that
 * handles the chosen folder.
 */
package app.editor.grid;

import app.base.MainStage;
import app.core.folderpicker.DeleteFolderDialog;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Opens the folder-removal dialog and delegates the selected folder to the
 * {@link RemoveFolderCallback} listener.
 */
final class RemoveFolderHandler implements EventHandler<ActionEvent> {

    RemoveFolderHandler(PageSettingsHost owner) {
    }

    @Override
    public final void handle(ActionEvent event) {
        double stageX = MainStage.instance.getX();
        double stageY = MainStage.instance.getY();
        DeleteFolderDialog removeFolderDialog;
        (removeFolderDialog = new DeleteFolderDialog(300, 400, new RemoveFolderCallback(this))).setX(stageX + 262.0F + 68.0F);
        // The dialog sits 330 px (262 + 68) right of and 138 px (130 + 8) below the main stage's
        // top-left corner.
        removeFolderDialog.setY(stageY + 130.0F + 8.0F);
        removeFolderDialog.initOwner(MainStage.instance);
        removeFolderDialog.show();
    }

}
