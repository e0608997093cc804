/*
 * A tree cell that shows an ActionInfo's name, icon and description tooltip. Categories and
 * headers are shown in bold, and placeholders at reduced opacity.
 */
package app.core.actions;

import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;

final class ActionTreeCell extends TreeCell<ActionInfo> {

	ActionTreeCell(TouchActionPanel panel, int type) {
	}

	@Override
	protected final void updateItem(ActionInfo item, boolean empty) {
		super.updateItem(item, empty);
		// Cells are reused, so every property is reset here. Otherwise the text, tooltip or style
		// of an earlier item would remain.
		if (empty || item == null) {
			setText(null);
			setGraphic(null);
			setTooltip(null);
			setStyle("");
			return;
		}
		setText(item.getName());
		setGraphic(item.getIcon());
		// A blank description gives no tooltip.
		setTooltip(item.getDescription().isBlank() ? null : new Tooltip(item.getDescription()));
		if (item.isCategory() || item.isHeader()) {
			setStyle("-fx-font-weight: bold;");
		} else if (item.isPlaceholder()) {
			setStyle("-fx-opacity: 0.6;");
		} else {
			setStyle("");
		}
	}
}
