package app.core.model;

import org.json.JSONObject;

public final class SceneMessage {

	private final String pagePath;
	private final int x;
	private final int y;

	private SceneMessage(String pagePath, int x, int y) {
		this.pagePath = pagePath;
		this.x = x;
		this.y = y;
	}

	/** A button press sent by a device: {"page": page path, "x": x, "y": y}, the button's grid position as Page.getControl takes it. */
	public static SceneMessage parse(String message) {
		JSONObject json = new JSONObject(message);
		// A missing page becomes "", but a missing or non-integer x or y, or malformed JSON,
		// throws JSONException.
		return new SceneMessage(json.optString("page", ""), json.getInt("x"), json.getInt("y"));
	}

	public String getPagePath() {
		return pagePath;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public String toString() {
		return pagePath + " " + x + "," + y;
	}
}
