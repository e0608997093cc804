package app.editor.grid;

import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Renames the current page after verifying that it is not the default page.
 * Shows a warning dialog if the default page is selected.
 */
final class RenamePageHandler implements EventHandler<ActionEvent> {

    RenamePageHandler(PageSettingsHost owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        // The check uses the editor's page path rather than owner.page. A path ending with the
        // default page name is refused with an alert.
        if (!owner.pageEditor.getPagePath().endsWith(AppPaths.defaultPageName)) {
            owner.renamePage(owner.pageEditor.getPagePath());
        } else {
            AlertHelper.show(Messages.get("MainFrame.Message_cannot_rename_default_page"));
        }
    }

    private PageSettingsHost owner;

}
