/*
 * Handles the two results of the create dialog. A page request builds a path from the pages
 * directory, folder, name and .tml. Only when no file exists there does it create, refresh and
 * open the page, then show an upgrade notice if the page count is above two. A folder request
 * creates the directory and reloads the page list.
 */
package app.editor.grid;

import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.model.Page;
import app.core.options.PageManager;
import app.core.options.PageSelectorControl;
import app.core.folderpicker.PageCreateListener;
import app.frames.Messages;
import app.views.DialogContent;
import app.views.DialogHelper;
import app.views.factory.DialogFactory;

import java.io.File;

/**
 * Callback for the page-create dialog. Creates the requested page or
 * folder, refreshes the page list and shows the matching feedback dialogs.
 */
final class PageCreateCallback implements PageCreateListener {

    PageCreateCallback(PageActionsHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onCreatePage(String pageName, String folderName) {
        File desktopFile;
        // Existence is checked on the exact .tml path, so a name clash only shows an alert and
        // creates nothing.
        if (!(desktopFile = new File(new StringBuilder()
                .append(AppPaths.pagesDirectory())
                .append(folderName).append(File.separator).append(pageName).append(".tml").toString())).exists()) {

            Page page = PageManager.getInstance().createPage(pageName, desktopFile);
            PageManager.getInstance().refreshPage(page.getPath());
            owner.owner.openPage(page.getPath());

            // This check runs after the page has been created and opened, so showing the notice
            // does not undo the creation.
            if (PageSelectorControl.getPageCount() > 2) {
                DialogContent content;
                (content = DialogFactory.create(801)).message =
                        Messages.get("ProUpgrade.msg_multiple_pages_needs_pro");
                DialogHelper.show(3, content, false, false);
                return;
            }

        } else {

            AlertHelper.show(Messages.get("MainFrame.Message_page_name_already_in_use"));
        }
    }

    @Override
    public final void onCreateFolder(String folderName, String parentFolder) {
        // mkdirs also creates a missing parent folder, and the page list is reloaded afterwards in
        // any case.
        new File(new StringBuilder()
                .append(AppPaths.pagesDirectory())
                .append(parentFolder).append(File.separator)
                .append(folderName).toString()).mkdirs();

        PageManager.getInstance().reloadPages();
    }

    private PageActionsHandler owner;

}
