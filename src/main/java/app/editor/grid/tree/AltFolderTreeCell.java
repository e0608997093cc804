/*
 * Draws one FolderNode row in the FolderTree's alternate tree view. The row is highlighted when
 * its item is the one selected in altTreeView. It gets a folder or page icon and shows the node's
 * label. Because cells are reused for different rows, every update sets or clears the style, text
 * and graphic.
 */
package app.editor.grid.tree;

import app.core.options.FolderNode;
import app.state.ImageLoader;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;

final class AltFolderTreeCell extends TreeCell<FolderNode> {

    private FolderTree tree;

    AltFolderTreeCell(FolderTree tree) {
        this.tree = tree;
    }

    @Override
    public void updateItem(FolderNode item, boolean empty) {
        AltFolderTreeCell _this = this;
        // The superclass call must run first so the cell's item and empty state are updated before
        // it is restyled.
        super.updateItem(item, empty);
        if (empty) {
            // A recycled cell that becomes empty would otherwise keep the previous row's
            // highlight, label and icon.
            _this.setStyle("");
            _this.setText("");
            _this.setGraphic(null);
        } else {
            TreeItem<FolderNode> selectedItem = tree.altTreeView.getSelectionModel().getSelectedItem();
            // == compares identity, so only the exact selected node object is highlighted, even if
            // another node looks the same.
            if (selectedItem != null && selectedItem.getValue() == item) {
                _this.setStyle("-fx-background-color: #4a4a4a;");
            } else {
                _this.setStyle("");
            }

            if (item.isFolder()) {
                // A new 20x20 ImageView is created on every update of a folder or page row.
                _this.setGraphic(new ImageView(ImageLoader.getInstance().load("ic_folder_closed_light.png", 20, 20)));
            } else if (item.isPage()) {
                _this.setGraphic(new ImageView(ImageLoader.getInstance().load("ic_page_light.png", 20, 20)));
            }
            _this.setText(item.getLabel());
        }
    }
}
