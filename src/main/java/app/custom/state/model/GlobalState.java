/*
 * Holds one global state as an id, a display name, a string value and an integer type, and
 * converts it to and from a flat JSON object. getKey, setKey and getLabel are aliases for the id
 * and name accessors.
 */
package app.custom.state.model;

import org.json.JSONObject;

public class GlobalState {

	private String id;
	private String name;
	private String value;
	private int type;

	public GlobalState(String id, String name, String value, int type) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/**
	 * Requires an "id" key and throws when it is missing. A missing name falls back to the id,
	 * value to an empty string and type to -1.
	 */
	public static GlobalState parse(String json) {
		JSONObject obj = new JSONObject(json);
		String id = obj.getString("id");
		return new GlobalState(id, obj.optString("name", id), obj.optString("value", ""), obj.optInt("type", -1));
	}

	public static GlobalState fromJson(String json) {
		return parse(json);
	}

	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("value", value);
		obj.put("type", type);
		return obj;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return getId();
	}

	public void setKey(String key) {
		setId(key);
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return getName();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
