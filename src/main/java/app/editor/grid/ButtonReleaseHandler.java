/*
 * Ends a press on one grid button. A right click shows the context menu, and a platform-modifier
 * click toggles selection. A plain click opens the button dialog, or navigates when Shift is held.
 * A finished drag swaps the dragged button with the one at the drop cell and saves the page.
 */
package app.editor.grid;

import app.core.editor.DragDropPane;
import app.core.model.ButtonConfig;
import app.core.model.GridPosition;
import app.state.SystemTrayHelper;

import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

final class ButtonReleaseHandler implements EventHandler<MouseEvent> {

	private final ButtonGridPane grid;
	private final DragDropPane button;
	private final int x;
	private final int y;

	ButtonReleaseHandler(ButtonGridPane grid, DragDropPane button, int x, int y) {
		this.grid = grid;
		this.button = button;
		this.x = x;
		this.y = y;
	}

	@Override
	public void handle(MouseEvent event) {
		event.consume();
		if (event.getButton() == MouseButton.SECONDARY) {
			grid.dragging.set(false);
			grid.showContextMenu(x, y, event);
			return;
		}
		// The modifier is Command on macOS and Ctrl elsewhere; toggling selection ends handling
		// here without clearing the drag flag.
		boolean modifier = SystemTrayHelper.isMac() ? event.isMetaDown() : event.isControlDown();
		if (modifier) {
			ButtonConfig control = grid.page.getControl(x, y);
			control.setSelected(!control.isSelected());
			grid.rebuild();
			return;
		}
		// Clears the drag flag atomically; a release with no drag in progress does nothing more.
		if (!grid.dragging.getAndSet(false)) {
			return;
		}
		if (grid.isClick(event)) {
			if (event.isShiftDown()) {
				grid.navigateToPage(x, y);
			} else {
				grid.openButtonDialog(button, x, y);
			}
			return;
		}
		// Dropping back on the pressed cell, or releasing with no selected button, only restores
		// the preview.
		if (grid.draggedIndex == grid.pressedIndex || grid.selectedButton == null) {
			if (grid.selectedButton != null) {
				grid.selectedButton.animateBack();
			}
			return;
		}
		GridPosition from = grid.dragOrigin;
		GridPosition to = grid.indexToCell(grid.draggedIndex);
		ButtonConfig moved = grid.page.getControl(from.x, from.y);
		// A button spanning several cells must fit from the drop cell. For example, a 2-column
		// span dropped at x 4 of 5 columns gives 6 > 5 and bounces back.
		if (to.x + moved.getColumnSpan() > grid.page.getColumnCount() || to.y + moved.getRowSpan() > grid.page.getRowCount()) {
			grid.selectedButton.animateBack();
			return;
		}
		ButtonConfig replaced = grid.page.getControl(to.x, to.y);
		// Swap: the drop cell's previous control moves to the origin cell, and save, rebuild and
		// sync run only after both writes.
		grid.page.setControl(to.x, to.y, moved);
		grid.page.setControl(from.x, from.y, replaced);
		grid.page.save();
		grid.rebuild();
		grid.page.sync();
	}
}
