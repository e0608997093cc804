package app.editor.grid;

import app.core.dialogs.AlertHelper;
import app.core.options.PageManager;
import app.core.folderpicker.FolderSelectionListener;
import app.frames.Messages;

/**
 * Callback for the folder-removal dialog. Removes the chosen folder through
 * {@link PageManager}, showing the appropriate feedback message.
 */
final class RemoveFolderCallback implements FolderSelectionListener {

    RemoveFolderCallback(RemoveFolderHandler owner) {
    }

    @Override
    public final void onFolderSelected(String folderName) {
        boolean success;
        // Any false result from removeFolder shows the not-empty message; this method has no other
        // failure message.
        if (success = PageManager.getInstance().removeFolder(folderName)) {
            AlertHelper.show(Messages.get("msg.folder_is_removed"));
        } else {
            AlertHelper.show(Messages.get("msg.folder_isnot_removed_is_not_empty"));
        }
    }

}
