/*
 * Static helpers for the actions view. init asks ImageLoader for each id in BLOCK_ICONS with a
 * null second argument. createRenderer always returns a new BlockCellRenderer. ColorLookup offers
 * pairs of alias names over the inherited background and foreground lookups.
 */
package app.core.view;

import app.core.usb.ActionCellRenderer;
import app.core.view.block.BlockCellRenderer;
import app.state.ImageLoader;

import java.awt.Color;

public final class RendererFactory {

	private static final int[] BLOCK_ICONS = { 99901, 99902, 99903, 99904, 99905, 99906, 99907, -9876 };

	private RendererFactory() {
	}

	public static void init() {
		for (int iconId : BLOCK_ICONS) {
			ImageLoader.getInstance().getIcon(iconId, null);
		}
	}

	/**
	 * The theme argument is not read, and every call builds a fresh renderer.
	 */
	public static ActionCellRenderer createRenderer(String theme) {
		return new BlockCellRenderer();
	}

	/**
	 * Shares its simple name with the class it extends, which is therefore named in full. The
	 * first method of each pair calls background(index) and the second calls foreground(index).
	 */
	public static final class ColorLookup extends app.core.render.colors.ColorLookup {

		private ColorLookup() {
		}

		public static Color getBackgroundColor(int index) {
			return background(index);
		}

		public static Color getTextColor(int index) {
			return foreground(index);
		}

		public static Color backgroundColor(int index) {
			return background(index);
		}

		public static Color textColor(int index) {
			return foreground(index);
		}

		public static Color primary(int index) {
			return background(index);
		}

		public static Color secondary(int index) {
			return foreground(index);
		}

		public static Color startColor(int index) {
			return background(index);
		}

		public static Color endColor(int index) {
			return foreground(index);
		}
	}
}
