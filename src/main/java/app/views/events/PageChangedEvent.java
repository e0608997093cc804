/*
 * Immutable event carrying a single int type fixed at construction.
 */
package app.views.events;

public final class PageChangedEvent {

	private final int type;

	public PageChangedEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
