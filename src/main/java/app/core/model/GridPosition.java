/*
 * Mutable x/y cell coordinate with public fields. getKey and getPosition return a new copy, and
 * matches treats null as no match. toString gives "x,y", the text Page uses as its button map key.
 */
package app.core.model;

public class GridPosition {

	public int x;
	public int y;

	public GridPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public GridPosition getKey() {
		return new GridPosition(x, y);
	}

	public GridPosition getPosition() {
		return getKey();
	}

	public boolean matches(GridPosition other) {
		return other != null && other.x == x && other.y == y;
	}

	public void set(GridPosition other) {
		x = other.x;
		y = other.y;
	}

	@Override
	public String toString() {
		return x + "," + y;
	}
}
