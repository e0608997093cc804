/*
 * Event carrying a single changed flag, fixed when the event is constructed.
 */
package app.editor.grid.events;

public final class PanelEvent {

	private final boolean changed;

	public PanelEvent(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return changed;
	}
}
