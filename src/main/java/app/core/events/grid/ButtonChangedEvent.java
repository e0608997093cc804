/*
 * Immutable event carrying an x and y position and a page string, all fixed at construction.
 */
package app.core.events.grid;

public final class ButtonChangedEvent {

	private final int x;
	private final int y;
	private final String page;

	public ButtonChangedEvent(int x, int y, String page) {
		this.x = x;
		this.y = y;
		this.page = page;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getPage() {
		return page;
	}
}
