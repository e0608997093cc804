/*
 * Maps an index to a pair of AWT colours, background then foreground, from a fixed table of ten
 * pairs. Several alias methods return the same two colours. Indexes outside the table fall back to
 * the first pair.
 */
package app.core.render.colors;

import java.awt.Color;

public class ColorLookup {

	private static final Color[][] COLORS = {
			{ new Color(0x3f6fb5), new Color(0x2f5690) },
			{ new Color(0x4a8c57), new Color(0x386b42) },
			{ new Color(0xb5713f), new Color(0x8f5730) },
			{ new Color(0x2f8f8f), new Color(0x236b6b) },
			{ new Color(0x6a55b0), new Color(0x51418a) },
			{ new Color(0xb59a3f), new Color(0x8c772f) },
			{ new Color(0xa84f4f), new Color(0x853d3d) },
			{ new Color(0x4f7fa8), new Color(0x3d6385) },
			{ new Color(0xaa6688), new Color(0xaa4466) },
			{ new Color(0x6b6b6b), new Color(0x525252) }
	};

	protected ColorLookup() {
	}

	/**
	 * Any index outside 0..9, including negatives, resolves to entry 0; for example, index 12
	 * gives the same colours as index 0.
	 */
	private static Color[] entry(int index) {
		return COLORS[index >= 0 && index < COLORS.length ? index : 0];
	}

	public static Color background(int index) {
		return entry(index)[0];
	}

	public static Color foreground(int index) {
		return entry(index)[1];
	}

	/**
	 * getBackground and getBackColor are aliases for background, and getText and getFieldColor are
	 * aliases for foreground.
	 */
	public static Color getBackground(int index) {
		return background(index);
	}

	public static Color getText(int index) {
		return foreground(index);
	}

	public static Color getBackColor(int index) {
		return background(index);
	}

	public static Color getFieldColor(int index) {
		return foreground(index);
	}
}
