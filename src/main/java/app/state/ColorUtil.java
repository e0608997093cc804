/*
 * Static helpers that convert colours between JavaFX, AWT, hex and CSS text, plus one shared list
 * of at most ten saved colours, oldest first. Several public methods just forward to another.
 */
package app.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.scene.paint.Color;

public final class ColorUtil {

	private static final int MAX_SAVED_COLORS = 10;

	private static final List<Color> savedColors = new ArrayList<>();

	private ColorUtil() {
	}

	/**
	 * Channels from 0 to 1 are scaled and rounded, so red 0.5 becomes 127.5, then 128, written as
	 * 80; opacity is dropped.
	 */
	public static String toHex(Color color) {
		return String.format("#%02x%02x%02x", Math.round(color.getRed() * 255), Math.round(color.getGreen() * 255),
				Math.round(color.getBlue() * 255));
	}

	public static String toHex(java.awt.Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	public static String toHexString(Color color) {
		return toHex(color);
	}

	public static String toCssColor(java.awt.Color color) {
		if (color == null) {
			return "transparent";
		}
		// Locale.ROOT keeps a dot as the decimal mark; alpha 128 prints as 0.502.
		return String.format(Locale.ROOT, "rgba(%d,%d,%d,%.3f)", color.getRed(), color.getGreen(), color.getBlue(),
				color.getAlpha() / 255.0);
	}

	public static String toCssColor(String color) {
		return toCssColor(toAwtColor(toColor(color)));
	}

	/**
	 * Unparsable text gives transparent, and so does null, because trim throws and the exception
	 * is caught.
	 */
	public static Color toColor(String color) {
		try {
			return Color.web(color.trim());
		} catch (RuntimeException e) {
			return Color.TRANSPARENT;
		}
	}

	public static Color toFxColor(java.awt.Color color) {
		return Color.rgb(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 255.0);
	}

	public static Color toFxColor(int argb) {
		return toFxColor(new java.awt.Color(argb, true));
	}

	public static Color toFx(java.awt.Color color) {
		return toFxColor(color);
	}

	public static java.awt.Color toAwtColor(Color color) {
		return new java.awt.Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(),
				(float) color.getOpacity());
	}

	public static Color blend(Color top, Color bottom, double ratio) {
		// interpolate moves from top toward bottom, so ratio 1 returns top and ratio 0 returns
		// bottom.
		return top.interpolate(bottom, 1 - ratio);
	}

	public static void copyColor(Color color) {
		// Removing first moves an equal colour to the end instead of adding a duplicate; past ten
		// entries, the oldest at index 0 is dropped.
		savedColors.remove(color);
		savedColors.add(color);
		if (savedColors.size() > MAX_SAVED_COLORS) {
			savedColors.remove(0);
		}
	}

	public static void addRecentColor(Color color) {
		copyColor(color);
	}

	public static List<Color> getSavedColors() {
		// Returns the live list, so changes made by callers affect the saved colours.
		return savedColors;
	}

	public static List<Color> getRecentColors() {
		return getSavedColors();
	}
}
