/*
 * Draws String drop-down entries on a dark background and clears empty or null slots, because
 * cells are reused. The ButtonTheme argument is not kept.
 */
package app.buttontheme;

import javafx.scene.control.ListCell;

final class ThemeStringCell extends ListCell<String> {

	ThemeStringCell(ButtonTheme buttonTheme) {
	}

	@Override
	protected final void updateItem(String string, boolean empty) {
		String string2 = string;
		String item = string2;
		boolean empty2 = empty;
		ListCell listCell = this;
		// super.updateItem runs first so the cell's item and empty state are current.
		super.updateItem(item, empty2);
		if (empty2 || item == null) {
			listCell.setText(null);
			listCell.setStyle(null);
			return;
		}
		String text = item;
		listCell.setText(text);
		listCell.setStyle("-fx-background-color: #333333;");
	}
}
