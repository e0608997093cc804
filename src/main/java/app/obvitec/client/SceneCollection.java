/*
 * Value object holding an id and a name read from JSON; absent keys become empty strings through
 * optString.
 */
package app.obvitec.client;

import org.json.JSONObject;

public final class SceneCollection {
	private String id;
	private String name;

	public static SceneCollection fromJson(JSONObject json) {
		SceneCollection collection = new SceneCollection();
		collection.id = json.optString("id");
		collection.name = json.optString("name");
		return collection;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
