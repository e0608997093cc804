/*
 * Tree cell that draws PageListItem rows in the page import dialog. Type 99 rows become styled
 * headers showing a child count taken from the item's data. Other rows show their title. Rows of
 * types 0, 1 and 2 that are not custom also get a combo box, and its choice is written back into
 * the item.
 */
package app.settings.tree;

import app.core.model.ComboItem;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

final class PageImportCell extends TreeCell<PageListItem> {

    PageImportCell(PageImportDialog dialog) {}

    @Override
    public void updateItem(PageListItem item, boolean empty) {
        PageImportCell _this = this;
        super.updateItem(item, empty);

        // Reset first because TreeCell instances are reused for other rows; a null item leaves the
        // cell blank.
        _this.setStyle("");
        _this.setText("");
        _this.setGraphic(null);

        if (item != null) {
            // Header row: upper-case title with its child count
            if (item.getType() == 99) {
                int size = 0;
                try {
                    // data must hold an Integer; anything else, null included, leaves size 0,
                    // which shows as "?". Example: title pages with data 12 gives "PAGES  ( 12 )".
                    size = (int) item.getData();
                } catch (Exception ex) {}

                String sizeStr = size > 0 ? size+"" : "?";

                Label title = new Label(item.getTitle().toUpperCase()+"  ( "+sizeStr+" )");
                title.setStyle("-fx-font-family: 'Oswald';" +
                        "-fx-font-size: 16px;" +
                        "-fx-text-fill:white;");

                _this.setStyle("-fx-background-color: linear-gradient(from 0px 0px to 500px 0px, #708090, #1a1a1a);");
                _this.setGraphic(title);
                _this.setText("");
                return;
            }

            BorderPane bp = new BorderPane();
            bp.setPadding(new Insets(0, 20, 4, 0));

            //
            // Title
            //
            HBox hb_name = new HBox();
            String name = item.getTitle();
            item.getType();

            Label l_name = new Label(name);
            l_name.setStyle("-fx-text-fill: white; -fx-font-size: 14px;");
            HBox.setMargin(l_name, new Insets(3, 0, 0, 0));
            hb_name.getChildren().add(l_name);
            bp.setLeft(hb_name);

            // Custom items and other types show only the name, with no import choice.
            if ((item.getType() == 1 || item.getType() == 0 ||
                    item.getType() == 2) && !item.isCustom()) {
            //
            // Import Options
            //
            ComboBox<ComboItem> rightSide = new ComboBox<>();
            rightSide.getStyleClass().add("SettingsComboBox");
            // The choice is stored in the item, not in the cell, so it survives when the cell is
            // reused for another row.
            rightSide.setOnAction(event-> {
                if (rightSide.getValue() != null) {
                    item.setCurrentValue(rightSide.getValue().getValue());
                }
            });
            // The main page, type 0 titled "(main)" in any case, gets the rename options; other
            // rows get the new or the full list, depending on isNew.
            if (item.getType() == 0 && item.getTitle().equalsIgnoreCase("(main)")) {
                rightSide.getItems().addAll(PageImportDialog.importOptionsRename);
            } else {
                rightSide.getItems().addAll(item.isNew() ? PageImportDialog.importOptionsNew : PageImportDialog.importOptionsFull);
            }
            // The current value is always looked up in the full option list, whichever list the
            // box shows.
            rightSide.setValue(ComboItem.find(item.getCurrentValue(), PageImportDialog.importOptionsFull));
            rightSide.setMinWidth(180);
            bp.setRight(rightSide);

            }

            _this.setGraphic(bp);
        }
    }
}
