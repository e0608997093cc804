/*
 * Check-menu action that ties one page option to the current page. When checked, the option
 * targets the page's path; when unchecked, its target becomes an empty string. In both cases the
 * connection manager then sends the page options.
 */
package app.editor.grid;

import app.core.connection.ConnectionManager;
import app.core.connection.PageOption;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;

/**
 * Toggles a page option on or off and notifies the connection manager.
 */
final class PageOptionToggleHandler implements EventHandler<ActionEvent> {

    PageOptionToggleHandler(PageSettingsHost owner, CheckMenuItem checkItem, PageOption action) {
        this.owner = owner;
        this.checkItem = checkItem;
        this.action = action;
    }

    @Override
    public final void handle(ActionEvent event) {
        if (checkItem.isSelected()) {
            action.setTargetPage(owner.page.getPath());
        } else {
            action.setTargetPage("");
        }
        ConnectionManager.getInstance().sendPageOptions();
    }

    private PageSettingsHost owner;
    private final CheckMenuItem checkItem;
    private final PageOption action;

}
