/*
 * While a drag is active, moves the dragged button's preview to the grid cell under the pointer
 * without changing page data; ButtonReleaseHandler performs the actual swap on release.
 */
package app.editor.grid;

import app.core.model.GridPosition;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ButtonDragHandler implements EventHandler<MouseEvent> {

	private final ButtonGridPane grid;
	private final int spacing;

	ButtonDragHandler(ButtonGridPane grid, int spacing) {
		this.grid = grid;
		this.spacing = spacing;
	}

	@Override
	public void handle(MouseEvent event) {
		event.consume();
		if (!grid.dragging.get() || grid.selectedButton == null) {
			return;
		}
		// The pointer's cell is shifted by dragOffset so the button's own cell is tested, not the
		// point where it was grabbed; cells outside the page are ignored.
		GridPosition cell = grid.cellAt((int) event.getScreenX(), (int) event.getScreenY());
		cell.x += grid.dragOffset.x;
		cell.y += grid.dragOffset.y;
		int columns = grid.page.getColumnCount();
		if (cell.x < 0 || cell.y < 0 || cell.x >= columns || cell.y >= grid.page.getRowCount()) {
			return;
		}
		// Row-major index: with 5 columns, cell (2,1) gives 7. Repeating the same index does
		// nothing, and returning to pressedIndex animates the button back.
		int index = cell.y * columns + cell.x;
		if (index == grid.draggedIndex) {
			return;
		}
		grid.draggedIndex = index;
		if (index == grid.pressedIndex) {
			grid.selectedButton.animateBack();
			return;
		}
		// Example: slotWidth 80, spacing 4, columnGap 6, border width 2 and scale 1.5 give a
		// border offset of 3, so column 2 lands at 2*90+3+originX = 183+originX.
		int borderOffset = (int) (grid.page.getBorderWidth() * grid.geometry.getScale());
		int left = cell.x * (grid.slotWidth + spacing + grid.columnGap) + borderOffset + grid.originX;
		int top = cell.y * (grid.slotHeight + spacing + grid.rowGap) + borderOffset + grid.originY;
		grid.selectedButton.animateTo(left, top);
	}
}
