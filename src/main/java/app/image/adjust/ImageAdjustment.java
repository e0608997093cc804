/*
 * Base for image adjustments: a subclass draws from a source image into a target in applyFilter
 * and builds its settings panel in buildPanel. Settings sit in a string-keyed map. serialize
 * writes them with the name as {"name", "values"} JSON, and deserialize picks the subclass by that
 * name and restores them.
 */
package app.image.adjust;

import java.util.LinkedHashMap;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public abstract class ImageAdjustment {

	protected AdjustmentListener listener;

	protected String name;

	private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

	public abstract void applyFilter(WritableImage target, Image source);

	public abstract VBox buildPanel();

	public final String getName() {
		return name;
	}

	public final void setValue(String key, Object value) {
		values.put(key, value);
	}

	public final Object value(String key) {
		return values.get(key);
	}

	public final String serialize() {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("values", new JSONObject(values));
		return json.toString();
	}

	/**
	 * An unknown or missing name returns null; each known subclass is created with a null
	 * argument.
	 */
	public static ImageAdjustment deserialize(String text) {
		JSONObject json = new JSONObject(text);
		ImageAdjustment adjustment;
		switch (json.optString("name")) {
		case "IMAGE_ADJUSTMENT_BLUR":
			adjustment = new BlurAdjustment(null);
			break;
		case "IMAGE_ADJUSTMENT_CLIP_CIRCLE":
			adjustment = new ClipCircleAdjustment(null);
			break;
		case "IMAGE_ADJUSTMENT_COLOR_BLEND":
			adjustment = new ColorBlendAdjustment(null);
			break;
		case "IMAGE_ADJUSTMENT_COLOR_CIRCLE":
			adjustment = new ColorCircleAdjustment(null);
			break;
		case "IMAGE_ADJUSTMENT_COLOR_OVERLAY":
			adjustment = new ColorOverlayAdjustment(null);
			break;
		default:
			return null;
		}
		JSONObject stored = json.optJSONObject("values");
		if (stored != null) {
			for (String key : stored.keySet()) {
				// Each value is read with getInt, so doubles are truncated and non-numeric values
				// throw JSONException.
				adjustment.setValue(key, stored.getInt(key));
			}
		}
		return adjustment;
	}
}
