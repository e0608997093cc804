/*
 * Mouse handler for the FolderTree's alternate tree view. On a single click that lands on a row's
 * text or on a cell with non-blank text, it reads the altTreeView selection. A selected non-folder
 * node is stored in tree.selectedNodeAlt, and a selected folder has its expanded state toggled.
 */
package app.editor.grid.tree;

import app.core.options.FolderNode;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

final class AltFolderTreeClickHandler implements EventHandler<MouseEvent> {

    private FolderTree tree;

    AltFolderTreeClickHandler(FolderTree tree) {
        this.tree = tree;
    }

    @Override
    public void handle(MouseEvent e) {
        AltFolderTreeClickHandler _this = this;
        // In a double-click, only the first event has count 1, so a folder is toggled once and the
        // second event is ignored.
        if (e.getClickCount() == 1) {

            Node node = e.getPickResult().getIntersectedNode();
            // Clicks on empty cells, whose text is set to "", fail the trimmed non-blank check.
            // Clicks on the label itself pass through the Text branch.
            if (node instanceof Text ||
                    (node instanceof TreeCell && ((TreeCell<FolderNode>)node).getText() != null && !((TreeCell<FolderNode>)node).getText().trim().isEmpty())) {

                TreeItem<FolderNode> selectedItem = tree.altTreeView.getSelectionModel().getSelectedItem();
                if (selectedItem != null) {
                    // Any node that is not a folder, pages included, becomes the selection.
                    if (!selectedItem.getValue().isFolder()) {
                        _this.tree.selectedNodeAlt = selectedItem.getValue();
                    } else {
                        selectedItem.setExpanded(!selectedItem.isExpanded());
                    }
                }
            }
        }
    }
}
