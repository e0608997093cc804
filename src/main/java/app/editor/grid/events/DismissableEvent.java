/*
 * Event carrying whether something can be dismissed, fixed when the event is constructed.
 */
package app.editor.grid.events;

public final class DismissableEvent {

	private final boolean dismissable;

	public DismissableEvent(boolean dismissable) {
		this.dismissable = dismissable;
	}

	public boolean isDismissable() {
		return dismissable;
	}
}
