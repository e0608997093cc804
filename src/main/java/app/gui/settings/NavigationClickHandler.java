/*
 * When the user single-clicks a label or a text-bearing cell, opens the settings page named by the
 * selected navigation tree item.
 */
package app.gui.settings;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

final class NavigationClickHandler implements EventHandler<MouseEvent> {
    private final TreeView treeView;
    private SettingsWindow settingsView;

    NavigationClickHandler(SettingsWindow view, TreeView treeView) {
        this.settingsView = view;
        this.treeView = treeView;
    }

    @Override
    public final void handle(MouseEvent mouseEvent) {
        if (mouseEvent.getClickCount() == 1) {
            Node intersectedNode = mouseEvent.getPickResult().getIntersectedNode();
            // Clicks on any other node, including empty cells, are ignored. Only a Text node or a
            // TreeCell whose text is non-null opens a page.
            if ((intersectedNode instanceof Text) || ((intersectedNode instanceof TreeCell) && ((TreeCell) intersectedNode).getText() != null)) {
                // The page name comes from the current selection, not from the clicked node, and
                // the item's value must be a String.
                TreeItem treeItem = (TreeItem) this.treeView.getSelectionModel().getSelectedItem();
                if (treeItem != null) {
                    this.settingsView.openPage((String) treeItem.getValue());
                }
            }
        }
    }
}
