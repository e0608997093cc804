/*
 * Callback that, when executed, places the button at its stored row and column on the grid's page
 * again at that same cell.
 */
package app.editor.grid;

import app.core.common.actions.ActionCallback;

final class ButtonIconEditsCallback implements ActionCallback {

	private ButtonGridPane grid;

	private final int row;
	private final int column;

	ButtonIconEditsCallback(ButtonGridPane grid, int row, int column) {
		this.grid = grid;
		this.row = row;
		this.column = column;
	}

	@Override
	public void execute() {
		grid.page.getButton(row, column).setPosition(row, column, grid.page);
	}

}
