/*
 * Draws ComboItem drop-down entries as their text on a dark background and clears the text and
 * style of empty or null slots, because ListView reuses cells. The ButtonTheme argument is not
 * kept.
 */
package app.buttontheme;

import app.core.model.ComboItem;

import javafx.scene.control.ListCell;

final class ThemeItemCell extends ListCell<ComboItem> {

	ThemeItemCell(ButtonTheme buttonTheme) {
	}

	@Override
	protected final void updateItem(ComboItem comboItem, boolean empty) {
		ComboItem comboItem2 = comboItem;
		ComboItem item = comboItem2;
		boolean empty2 = empty;
		ListCell listCell = this;
		// super.updateItem must come first so the cell's item and empty state are current.
		super.updateItem(item, empty2);
		if (empty2 || item == null) {
			listCell.setText(null);
			listCell.setStyle(null);
			return;
		}
		String text = item.getText();
		listCell.setText(text);
		listCell.setStyle("-fx-background-color: #333333;");
	}
}
