package app.gui.settings;

import javafx.scene.control.ListCell;

final class DClosure16 extends ListCell<String> {
    DClosure16(SettingsWindow view) {
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setStyle((String) null);
            return;
        }
        setText(item);
        setStyle("-fx-background-color: #333333;");
    }
}
