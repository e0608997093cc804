/*
 * Draws every item as white text on the background color given at construction, which is pasted
 * as-is into the inline CSS.
 */
package app.event.state;

import javafx.scene.control.ListCell;

final class DefaultStateCell extends ListCell<String> {
	private final String color;

	DefaultStateCell(OnStateAwarenessChange action, String color) {
		this.color = color;
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		// Reused cells would otherwise keep the text and color of an item they no longer show.
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item);
			setStyle("-fx-background-color: " + this.color + ";-fx-text-fill: #ffffff;");
		}
	}
}
