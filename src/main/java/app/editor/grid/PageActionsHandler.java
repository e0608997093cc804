/*
 * Implements the page action callbacks for the host: remove the current page unless it is the
 * default page, open the create-page dialog with a PageCreateCallback, show the page selector
 * menu, and store the navigation width. Each dialog or menu is placed at fixed offsets from the
 * main stage's top-left corner.
 */
package app.editor.grid;

import app.base.MainStage;
import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.options.PageActions;
import app.core.folderpicker.RemovePageDialog;
import app.core.utilities.Pref;
import app.frames.Messages;

import javafx.scene.control.ContextMenu;

/**
 * Backs the page actions (remove/create), shows the page selector menu and
 * persists the navigation width preference.
 */
final class PageActionsHandler implements PageActions {

    PageActionsHandler(PageSettingsHost owner) {
        this.owner = owner;
    }

    @Override
    public final void removeCurrentPage() {
        // The default page is the one whose path ends with the default page name; removing it is
        // refused with an alert.
        if (!owner.pageEditor.getPagePath().endsWith(AppPaths.defaultPageName)) {
            owner.removePage(owner.pageEditor.getPagePath());
        } else {
            AlertHelper.show(Messages.get("MainFrame.Message_cannot_remove_default_page"));
        }
    }

    @Override
    public final void showCreatePageDialog() {
        double stageX = MainStage.instance.getX();
        double stageY = MainStage.instance.getY();
        // The dialog sits 242 px right and 138 px (130 + 8) below the stage origin. The callback
        // gets this handler so it can reach the host through owner.
        RemovePageDialog removePageDialog;
        (removePageDialog = new RemovePageDialog(300, 450, new PageCreateCallback(this)))
                .setX(stageX + 242.0F);
        removePageDialog.setY(stageY + 130.0F + 8.0F);
        removePageDialog.initOwner(MainStage.instance);
        removePageDialog.show();
    }

    @Override
    public final void showPageMenu() {
        ContextMenu pageSelectorMenu = owner.createPageMenu();
        pageSelectorMenu.show(owner.pageMenuAnchor, MainStage.instance.getX() + 442.0F, MainStage.instance.getY() + 130.0F + 8.0F);
    }

    @Override
    public final void onNavigationWidthChanged(double width) {
        Pref.getInstance().setNavigationWidth(width);
        // The width is saved to preferences before this check, so it is stored even when no
        // navigation bar exists yet.
        if (owner.navigationBar != null) {
            owner.navigationBar.setPage(width, owner.page);
        }
    }

    final PageSettingsHost owner;

}
