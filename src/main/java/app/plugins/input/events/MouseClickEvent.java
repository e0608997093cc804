/*
 * Immutable value for a mouse click: x and y, an integer click type, and a flag for using the
 * current pointer position; nothing is validated.
 */
package app.plugins.input.events;

public final class MouseClickEvent {

	private final int x;
	private final int y;
	private final int type;
	private final boolean useCurrentPosition;

	public MouseClickEvent(int x, int y, int type, boolean useCurrentPosition) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.useCurrentPosition = useCurrentPosition;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getType() {
		return type;
	}

	public boolean isUseCurrentPosition() {
		return useCurrentPosition;
	}
}
