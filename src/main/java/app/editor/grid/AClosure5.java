package app.editor.grid;

import app.core.common.actions.ActionCallback;
import app.core.model.ButtonConfig;
import app.core.model.CellSelection;

final class AClosure5 implements ActionCallback {

	private ButtonGridPane grid;

	private final ButtonConfig button;
	private final CellSelection selection;

	AClosure5(ButtonGridPane grid, ButtonConfig button, CellSelection selection) {
		this.grid = grid;
		this.button = button;
		this.selection = selection;
	}

	@Override
	public void execute() {
		button.setPosition(selection.getPosition().row, selection.getPosition().column, grid.page.getRootPane());
	}
}
