package app.editor.grid;

import app.base.MainStage;
import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.folderpicker.MoveFolderDialog;
import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Opens the move-page dialog; refuses when the current page is the default
 * page. Otherwise delegates the move to {@link MovePageCallback}.
 */
final class MovePageHandler implements EventHandler<ActionEvent> {

    MovePageHandler(PageSettingsHost owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        // the default page cannot be moved
        if (!owner.page.getPath().endsWith(AppPaths.defaultPageName)) {
            double stageX = MainStage.instance.getX();
            double stageY = MainStage.instance.getY();
            MoveFolderDialog moveFolderDialog;
            (moveFolderDialog = new MoveFolderDialog(300, 400, new MovePageCallback(this))).setX(stageX + 262.0F + 68.0F);
            moveFolderDialog.setY(stageY + 130.0F + 8.0F);
            moveFolderDialog.initOwner(MainStage.instance);
            moveFolderDialog.show();
        } else {
            AlertHelper.show(Messages.get("message.cannot_move_main_page"));
        }
    }

    PageSettingsHost owner;

}
