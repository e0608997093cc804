/*
 * Immutable event payload holding a width and a height, read back through the two getters.
 */
package app.core.usb.connection.events;

public final class SliderChangeEvent {

	private final int width;
	private final int height;

	public SliderChangeEvent(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
