/*
 * Builds a JavaFX CSS string that paints a two-colour gradient from JSON settings, using the
 * page's background colour for either missing colour.
 */
package app.graphics.styling;

import app.core.model.Page;
import app.editor.grid.ButtonGeometry;
import app.state.ColorUtil;

import org.json.JSONObject;

public final class BackgroundStyler {

	private BackgroundStyler() {
	}

	public static String buildStyle(JSONObject settings, Page page, ButtonGeometry geometry) {
		String first = ColorUtil.toCssColor(settings.optString("color1", page.getBackgroundColor()));
		String second = ColorUtil.toCssColor(settings.optString("color2", page.getBackgroundColor()));
		String gradient;
		// Any direction other than horizontal, diagonal or radial, including a missing key, gives
		// a top-to-bottom gradient.
		switch (settings.optString("direction", "vertical")) {
		case "horizontal":
			gradient = "linear-gradient(to right, " + first + ", " + second + ")";
			break;
		case "diagonal":
			gradient = "linear-gradient(to bottom right, " + first + ", " + second + ")";
			break;
		case "radial":
			gradient = "radial-gradient(center 50% 50%, radius 75%, " + first + ", " + second + ")";
			break;
		default:
			gradient = "linear-gradient(to bottom, " + first + ", " + second + ")";
			break;
		}
		// The inner rounding is the outer corner minus padding and border, clamped at zero; for
		// example radius 12, padding 4 and border 2 give 6px, while 5, 4 and 2 give 0px.
		int radius = Math.max(0, geometry.getCornerRadius() - geometry.getPadding() - geometry.getBorderWidth());
		return "-fx-background-color: " + gradient + ";-fx-background-radius: " + radius + "px;";
	}
}
