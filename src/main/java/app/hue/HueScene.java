/*
 * Holds one bridge scene built from its JSON object, with the id passed in separately. The name
 * defaults to the id, the group to an empty string, and the lights to an empty list when the array
 * is absent.
 */
package app.hue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HueScene {
	private String id;
	private String name;
	private String group;
	private final List<String> lights = new ArrayList<>();

	public static HueScene fromJson(JSONObject json, String id) {
		HueScene scene = new HueScene();
		scene.id = id;
		scene.name = json.optString("name", id);
		scene.group = json.optString("group", "");
		JSONArray lights = json.optJSONArray("lights");
		for (int i = 0; lights != null && i < lights.length(); i++) {
			scene.lights.add(lights.optString(i));
		}
		return scene;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	public List<String> getLights() {
		return lights;
	}
}
