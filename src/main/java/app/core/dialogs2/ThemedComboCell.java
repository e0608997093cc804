/*
 * Renders combo entries in the owning row's field colour with white text, showing a ComboItem's
 * label and any other item's toString; empty cells drop both text and style because cells are
 * reused.
 */
package app.core.dialogs2;

import app.core.model.ComboItem;

import javafx.scene.control.ListCell;

final class ThemedComboCell extends ListCell<Object> {
	private final SettingRow row;

	ThemedComboCell(SettingRow row) {
		this.row = row;
	}

	@Override
	protected final void updateItem(Object item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
			setStyle(null);
			return;
		}
		setText(item instanceof ComboItem ? ((ComboItem) item).getLabel() : item.toString());
		setStyle("-fx-background-color: " + this.row.fieldColor + "; -fx-text-fill: #ffffff;");
	}
}
