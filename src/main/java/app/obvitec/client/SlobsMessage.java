/*
 * Parses one incoming line as JSON and answers queries about it. Unparsable text becomes an empty
 * object, and a missing or non-object result becomes an empty result object, so the getters fall
 * back to defaults on malformed input.
 */
package app.obvitec.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SlobsMessage {
	private final String line;
	private final JSONObject json;
	private final JSONObject result;

	public SlobsMessage(String line) {
		this.line = line;
		JSONObject parsed;
		try {
			parsed = new JSONObject(line);
		} catch (JSONException e) {
			parsed = new JSONObject();
		}
		this.json = parsed;
		JSONObject resultObject = parsed.optJSONObject("result");
		this.result = resultObject != null ? resultObject : new JSONObject();
	}

	public String getType() {
		// Examples: an array result gives LIST; a result with _type X gives X; a result with
		// streamingStatus and no _type gives TYPE_RESULT_STREAMING_SERVICE_STATE; anything else,
		// including an unparsable line, gives RESULT.
		if (json.opt("result") instanceof JSONArray) {
			return "LIST";
		}
		if (result.has("_type")) {
			return result.optString("_type");
		}
		return result.has("streamingStatus") ? "TYPE_RESULT_STREAMING_SERVICE_STATE" : "RESULT";
	}

	public int getId() {
		// Gives -1 when the id is missing or not numeric.
		return json.optInt("id", -1);
	}

	public boolean isSuccess() {
		// Only the presence of an error key counts; its content is never read.
		return !json.has("error");
	}

	public String getEventName() {
		return result.optString("resourceId");
	}

	public String getValue(String key) {
		Object data = result.opt("data");
		// With a null key the whole data value is returned as text, whatever its type; with a key,
		// only a field inside an object data value is read, else the empty string.
		if (key == null) {
			return data == null ? "" : data.toString();
		}
		return data instanceof JSONObject ? ((JSONObject) data).optString(key) : "";
	}

	public boolean getBooleanValue(String key) {
		JSONObject data = result.optJSONObject("data");
		return data != null && data.optBoolean(key);
	}

	public String getResultString(String key) {
		return result.optString(key);
	}

	public JSONArray getJSONArray(String key) {
		JSONArray array = json.optJSONArray(key);
		return array != null ? array : new JSONArray();
	}

	@Override
	public String toString() {
		// Returns the raw line rather than the parsed form, so malformed input still shows exactly
		// as received.
		return line;
	}
}
