/*
 * Receives the folder chosen in the move dialog and moves the host's current page there. Only when
 * the page's path actually changes does it report the move to the page manager, reload the page
 * list, reopen the page under its new path and refresh the view.
 */
package app.editor.grid;

import app.core.logging.Logger;
import app.core.options.PageManager;
import app.core.folderpicker.MovePageListener;
import app.state.DesktopUtils;

import java.io.File;

/**
 * Callback for the move-page dialog. Moves the current page into the chosen
 * folder, then refreshes the page list.
 */
final class MovePageCallback implements MovePageListener {

    MovePageCallback(MovePageHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onTargetFolderSelected(String pageSelected) {
        String oldName;
        // The expected target path is built from the folder, a separator, the page's base name and
        // .tml, then compared without case. Choosing the folder the page already sits in therefore
        // only logs a warning.
        if ((oldName = owner.owner.page.getPath())
                .equalsIgnoreCase(new StringBuilder()
                        .append(pageSelected)
                        .append(File.separator)
                        .append(DesktopUtils.getBaseName(oldName))
                        .append(".tml")
                        .toString())) {

            Logger.getInstance().warn("Pages", "Moving a page to same location does not make sense. Action aborted.");
            return;
        }

        owner.owner.page.moveToFolder(pageSelected);

        String newName;
        // The paths are compared again after moveToFolder, so the manager is not touched when the
        // move left the path unchanged.
        if (!oldName.equalsIgnoreCase(newName = owner.owner.page.getPath())) {
            PageManager.getInstance().movePage(oldName, newName);
            PageManager.getInstance().reloadPages();

            if (newName != null && !newName.isEmpty())
                owner.owner.openPage(newName);

            owner.owner.refresh(true);
        }
    }

    private MovePageHandler owner;

}
