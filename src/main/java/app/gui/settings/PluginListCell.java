/*
 * List cell that shows each entry by its name on a dark background. It clears text and style for
 * empty cells, so reused cells keep no stale look.
 */
package app.gui.settings;

import app.core.model.ListEntry;

import javafx.scene.control.ListCell;

final class PluginListCell extends ListCell<ListEntry> {
    PluginListCell(SettingsWindow view) {
    }

    @Override
    protected final void updateItem(ListEntry entry, boolean empty) {
        super.updateItem(entry, empty);
        if (empty || entry == null) {
            setText(null);
            setStyle((String) null);
            return;
        }
        setText(entry.getName());
        setStyle("-fx-background-color: #333333;");
    }
}
