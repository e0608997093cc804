/*
 * Holds window bounds as a JSON object with keys l, t, w and h. Unparseable input becomes an empty
 * object, and missing width and height take the given defaults. A missing position centres the
 * window on the primary screen's visible area, clamped to the screen's top-left edge when the
 * window is larger.
 */
package app.core.model;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

import org.json.JSONObject;

public final class WindowSettings extends JSONObject {

	public WindowSettings(String json, double defaultWidth, double defaultHeight) {
		super(valid(json));
		if (!has("w")) {
			put("w", defaultWidth);
		}
		if (!has("h")) {
			put("h", defaultHeight);
		}
		// Width and height are put before this step because the centring reads getWidth and
		// getHeight. Example: visible width 1920 at minX 0 with w 800 gives l = 560; w 2000 gives
		// max(0, -40), so l = 0.
		Rectangle2D screen = Screen.getPrimary().getVisualBounds();
		if (!has("l")) {
			put("l", (int) (screen.getMinX() + Math.max(0, (screen.getWidth() - getWidth()) / 2)));
		}
		if (!has("t")) {
			put("t", (int) (screen.getMinY() + Math.max(0, (screen.getHeight() - getHeight()) / 2)));
		}
	}

	/**
	 * Parses once only to test the text; any failure, including null input, falls back to "{}".
	 */
	private static String valid(String json) {
		try {
			new JSONObject(json);
			return json;
		} catch (Exception e) {
			return "{}";
		}
	}

	public double getX() {
		return optDouble("l", 0);
	}

	public double getY() {
		return optDouble("t", 0);
	}

	public double getWidth() {
		return optDouble("w", 0);
	}

	public double getHeight() {
		return optDouble("h", 0);
	}
}
