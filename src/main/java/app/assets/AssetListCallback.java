/*
 * Callback for an asset list request: parsed JSON on success, an integer code on failure.
 */
package app.assets;

import org.json.JSONObject;

public interface AssetListCallback {
	void onSuccess(JSONObject json);

	void onError(int code);
}
