/*
 * Package-private holder for one section of a report image: its type, content and centering are
 * fixed, while the height, offsets and display size stay mutable fields the package can set later.
 */
package app.core.utilities;

final class Section {
	final int type;
	final Object content;
	final boolean centered;
	int height;
	int offsetX;
	int offsetY;
	int displayWidth;
	int displayHeight;

	Section(ReportImageBuilder builder, int type, Object content, int height, boolean centered) {
		// The short form uses a display width of 0 and a display height equal to the height;
		// height 40 gives displayWidth 0 and displayHeight 40.
		this(builder, type, content, height, centered, 0, height);
	}

	Section(ReportImageBuilder builder, int type, Object content, int height, boolean centered, int displayWidth, int displayHeight) {
		this.type = type;
		this.content = content;
		this.height = height;
		this.centered = centered;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
	}
}
