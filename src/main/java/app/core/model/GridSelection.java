/*
 * Holds one chosen grid position; Page subclasses it so a selection also carries a button copy.
 */
package app.core.model;

public class GridSelection {

	private final GridPosition position;

	public GridSelection(GridPosition position) {
		this.position = position;
	}

	public GridPosition getPosition() {
		return position;
	}
}
