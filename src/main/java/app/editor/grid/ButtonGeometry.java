/*
 * Derives the layout sizes of the button area from a fixed outer size. These are a centering
 * offset, a frame inside a 10-pixel margin, padding and corner radius that grow with the frame's
 * short side, an inner content box, and a scale relative to a 1000-pixel reference width. resize
 * can be called again to lay out a smaller area centered in the fixed total. Callers set the
 * origin separately.
 */
package app.editor.grid;

public final class ButtonGeometry {

	private static final int MARGIN = 10;
	private static final int BORDER_WIDTH = 2;
	private static final double REFERENCE_WIDTH = 1000.0D;

	private final int totalWidth;
	private final int totalHeight;
	private int frameWidth;
	private int frameHeight;
	private int offsetX;
	private int offsetY;
	private int padding;
	private int cornerRadius;
	private int innerWidth;
	private int innerHeight;
	private double scale;
	private double border;
	private int originX;
	private int originY;

	ButtonGeometry(double width, double height, double border) {
		totalWidth = Math.max(0, (int) width);
		totalHeight = Math.max(0, (int) height);
		resize(totalWidth, totalHeight, border);
	}

	/**
	 * Example: a total and requested size of 800x600 gives offset 0, frame 780x580, padding max(6,
	 * 23)=23, corner radius max(8, 34)=34, inner box 730x530 and scale 0.73. A width larger than
	 * the total clamps the offset at 0, and inner sizes never drop below 1.
	 */
	public final void resize(int width, int height, double border) {
		this.border = border;
		offsetX = Math.max(0, (totalWidth - width) / 2);
		offsetY = Math.max(0, (totalHeight - height) / 2);
		frameWidth = Math.max(0, width - 2 * MARGIN);
		frameHeight = Math.max(0, height - 2 * MARGIN);
		int shortSide = Math.min(frameWidth, frameHeight);
		padding = Math.max(6, (int) (shortSide * 0.04D));
		cornerRadius = Math.max(8, (int) (shortSide * 0.06D));
		innerWidth = Math.max(1, frameWidth - 2 * (padding + BORDER_WIDTH));
		innerHeight = Math.max(1, frameHeight - 2 * (padding + BORDER_WIDTH));
		scale = innerWidth / REFERENCE_WIDTH;
	}

	public final int getTotalWidth() {
		return totalWidth;
	}

	public final int getTotalHeight() {
		return totalHeight;
	}

	public final int getFrameWidth() {
		return frameWidth;
	}

	public final int getFrameHeight() {
		return frameHeight;
	}

	public final int getCornerRadius() {
		return cornerRadius;
	}

	public final int getBorderWidth() {
		return BORDER_WIDTH;
	}

	public final int getOffsetX() {
		return offsetX;
	}

	public final int getOffsetY() {
		return offsetY;
	}

	public final int getMargin() {
		return MARGIN;
	}

	public final int getPadding() {
		return padding;
	}

	/**
	 * Border thickness scaled to the current inner width; for example, 10 at scale 0.73 gives 7.3.
	 */
	public final double getEdgeSpace() {
		return border * scale;
	}

	public final int getInnerWidth() {
		return innerWidth;
	}

	public final int getInnerHeight() {
		return innerHeight;
	}

	public final double getScale() {
		return scale;
	}

	public final int getOriginX() {
		return originX;
	}

	public final int getOriginY() {
		return originY;
	}

	public final void setOriginX(int originX) {
		this.originX = originX;
	}

	public final void setOriginY(int originY) {
		this.originY = originY;
	}
}
