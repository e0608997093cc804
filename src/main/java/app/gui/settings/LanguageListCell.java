/*
 * List cell that shows each string item on a dark background.
 */
package app.gui.settings;

import javafx.scene.control.ListCell;

final class LanguageListCell extends ListCell<String> {
    LanguageListCell(SettingsWindow view) {
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so empty cells must clear both text and style, or they would keep a
        // previous item's look.
        if (empty || item == null) {
            setText(null);
            setStyle((String) null);
            return;
        }
        setText(item);
        setStyle("-fx-background-color: #333333;");
    }
}
