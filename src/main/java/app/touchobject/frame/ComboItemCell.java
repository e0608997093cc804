/*
 * Shows a combo item's text in white on the given dark background. Empty cells get no text and no
 * style, so a reused cell shows nothing left over.
 */
package app.touchobject.frame;

import app.core.model.ComboItem;

import javafx.scene.control.ListCell;

final class ComboItemCell extends ListCell<ComboItem> {
	private final String darkColor;

	ComboItemCell(PropertyEditor editor, String darkColor) {
		this.darkColor = darkColor;
	}

	@Override
	protected final void updateItem(ComboItem item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
			setStyle(null);
			return;
		}
		setText(item.getText());
		setStyle("-fx-background-color: " + this.darkColor + "; -fx-text-fill: #ffffff;");
	}
}
