/*
 * Table row for actions that clears inline style, padding and minimum height on every update, so a
 * reused row keeps nothing from its previous item.
 */
package app.core.actions;

import javafx.geometry.Insets;
import javafx.scene.control.TableRow;
import javafx.scene.layout.Region;

final class unused extends TableRow<Action> {

	unused(ActionsTableView table) {
	}

	@Override
	protected final void updateItem(Action item, boolean empty) {
		super.updateItem(item, empty);
		setStyle("");
		setPadding(Insets.EMPTY);
		setMinHeight(Region.USE_COMPUTED_SIZE);
	}
}
