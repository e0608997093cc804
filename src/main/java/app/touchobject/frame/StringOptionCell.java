/*
 * List cell that paints each string white on the given dark background; because cells are reused,
 * empty rows clear both the text and the style.
 */
package app.touchobject.frame;

import javafx.scene.control.ListCell;

final class StringOptionCell extends ListCell<String> {
	private final String darkColor;

	StringOptionCell(PropertyEditor editor, String darkColor) {
		this.darkColor = darkColor;
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
			setStyle(null);
			return;
		}
		setText(item);
		setStyle("-fx-background-color: " + this.darkColor + "; -fx-text-fill: #ffffff;");
	}
}
