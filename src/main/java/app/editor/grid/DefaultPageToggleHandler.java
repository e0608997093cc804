/*
 * Menu action that stores the default-page preference from a check item. Checking it records the
 * current page path; unchecking it restores the application's default page name.
 */
package app.editor.grid;

import app.core.dialogs2.AppPaths;
import app.core.utilities.Pref;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;

/**
 * Toggles whether the current page is marked as the default page.
 */
final class DefaultPageToggleHandler implements EventHandler<ActionEvent> {

    DefaultPageToggleHandler(PageSettingsHost owner, CheckMenuItem miDefaultPage) {
        this.owner = owner;
        this.checkItem = miDefaultPage;
    }

    @Override
    public final void handle(ActionEvent event) {
        // The item's state is read after the click, so the preference follows what is now shown as
        // checked.
        if (checkItem.isSelected()) {
            Pref.getInstance().setDefaultPage(owner.page.getPath());
        } else {
            Pref.getInstance().setDefaultPage(AppPaths.defaultPageName);
        }
    }

    private PageSettingsHost owner;
    private final CheckMenuItem checkItem;

}
