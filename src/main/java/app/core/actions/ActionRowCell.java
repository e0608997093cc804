/*
 * A table cell that leaves the drawing to its ActionsTableView. On each update it takes the action
 * at its own index plus the actions directly above and below it, and shows the node that createRow
 * builds from them.
 */
package app.core.actions;

import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;

final class ActionRowCell extends TableCell<Action, Action> {
	private final ActionsTableView table;

	ActionRowCell(ActionsTableView table) {
		this.table = table;
	}

	@Override
	protected final void updateItem(Action item, boolean empty) {
		super.updateItem(item, empty);
		ObservableList<Action> items = this.table.getItems();
		int index = getIndex();
		// Cells are reused and can sit at index -1 or beyond the list, so they are cleared instead
		// of read.
		if (empty || index < 0 || index >= items.size()) {
			setGraphic(null);
			return;
		}
		Action action = items.get(index);
		// The neighbours are null at the first and last rows.
		Action previous = index > 0 ? items.get(index - 1) : null;
		Action next = index + 1 < items.size() ? items.get(index + 1) : null;
		setGraphic(this.table.createRow(action, index, previous, next, this.table.rowLayouts, action.isCollapsed()));
	}
}
