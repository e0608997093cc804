/*
 * Fetches an asset list as JSON on its own thread and reports through the callback: onSuccess when
 * statusCode is 0, and onError with the status code otherwise.
 */
package app.assets;

import app.core.logging.Logger;
import app.state.HttpClientUtil;

import org.json.JSONObject;

public final class AssetsFetchThread extends Thread {
	private String url;
	private AssetListCallback listener;

	public AssetsFetchThread(String url, AssetListCallback listener) {
		this.url=url;
		this.listener=listener;
	}

	@Override
	public final void run() {//executed in the request http thread
		// The callbacks run on this thread, not the FX thread, so listeners must post any UI work
		// through Platform.runLater.
		final String value = HttpClientUtil.get(url);

		try {
			System.err.println(value);
			final JSONObject json = new JSONObject(value);

			// If the reply has no statusCode, onError receives 99.
			if (!json.has("statusCode")) {
				if (listener != null) {
					listener.onError(99);
				}
				return;
			}
			final int statusCode = json.getInt("statusCode");
			if (statusCode == 0) {
				// all is fine
				listener.onSuccess(json);
			} else {
				listener.onError(statusCode);
			}
		} catch (final Exception e) {
			if (listener != null) {
				Logger.getInstance().info("Asset Gallery", "Failed to parse the assets value: " + e.getMessage());
				listener.onError(98);
			}
		}
	}
}
