/*
 * Callback that, when executed, places the given button on the grid's page at the selection's
 * position. The position's y is passed as the row and its x as the column.
 */
package app.editor.grid;

import app.core.common.actions.ActionCallback;
import app.core.model.ButtonConfig;
import app.core.model.GridSelection;

final class SelectionIconEditsCallback implements ActionCallback {

	private ButtonGridPane grid;

	private final ButtonConfig button;
	private final GridSelection selection;

	SelectionIconEditsCallback(ButtonGridPane grid, ButtonConfig button, GridSelection selection) {
		this.grid = grid;
		this.button = button;
		this.selection = selection;
	}

	@Override
	public void execute() {
		button.setPosition(selection.getPosition().y, selection.getPosition().x, grid.page);
	}
}
