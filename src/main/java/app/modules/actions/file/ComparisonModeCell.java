/*
 * List cell that shows each non-empty item as white text on the background color given at
 * construction.
 */
package app.modules.actions.file;

import javafx.scene.control.ListCell;

final class ComparisonModeCell extends ListCell<String> {
	private final String color;

	ComparisonModeCell(IfFileAction action, String color) {
		this.color = color;
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		// Cells are reused for other items, so an empty cell must drop both text and style or it
		// keeps the look of the item it last showed.
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item);
			setStyle("-fx-background-color: " + this.color + ";-fx-text-fill: #ffffff;");
		}
	}
}
