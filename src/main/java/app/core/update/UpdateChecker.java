/*
 * Asks an update server, on its own daemon thread, whether a newer version than the running one
 * exists, and hands the answer to a listener on the JavaFX application thread. The request carries
 * the running version, URL-encoded, and an operating-system tag. The JSON reply supplies the
 * availability flag, the latest version and a homepage. When the reply cannot be parsed as JSON,
 * the listener gets a null version.
 */
package app.core.update;

import app.core.MainJavaFXApp;
import app.core.logging.Logger;
import app.state.AppSettings;
import app.state.DesktopUtils;
import app.state.HttpClientUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateChecker extends Thread {
	/**
	 * Used when the "updateServerUrl" setting is absent; "/check.php" and the query string are
	 * appended directly to this base.
	 */
	public static final String DEFAULT_SERVER_URL = "https://www.vendor.example/updates/v2";

	/** version is null when the update server could not be asked. */
	public interface Listener {
		void onResult(boolean updateAvailable, String version, String homepage);
	}

	private final Listener listener;

	public UpdateChecker(Listener listener) {
		super("Update check");
		this.listener = listener;
		// A daemon thread never keeps the JVM running, so an unfinished check does not delay exit.
		setDaemon(true);
	}

	@Override
	public void run() {
		// Any system that is neither Windows nor Mac is reported as "linux".
		String os = DesktopUtils.isWindows() ? "windows" : DesktopUtils.isMac() ? "mac" : "linux";
		String url = AppSettings.getInstance().getString("updateServerUrl", DEFAULT_SERVER_URL) + "/check.php?version="
				+ URLEncoder.encode(MainJavaFXApp.version, StandardCharsets.UTF_8) + "&os=" + os;
		String response = HttpClientUtil.get(url);
		boolean available = false;
		// These defaults survive a JSON reply that lacks the keys: no update, the installed
		// version and an empty homepage.
		String version = MainJavaFXApp.version;
		String homepage = "";
		try {
			JSONObject info = new JSONObject(response);
			available = info.optBoolean("updateAvailable", false);
			version = info.optString("version", version);
			homepage = info.optString("homepage", "");
		} catch (JSONException e) {
			Logger.getInstance().error("Update", "No update information from " + url + ": " + response);
			// A null version is how the listener learns that no usable answer came back; available
			// stays false in this case.
			version = null;
		}
		Logger.getInstance().log("Update", "Installed " + MainJavaFXApp.version + ", latest " + version + ", update available: " + available);
		// The lambda can only capture effectively final variables, and the three above are
		// reassigned, so they are copied first.
		boolean result = available;
		String latest = version;
		String page = homepage;
		// The listener runs on the FX thread, so it may touch the UI directly.
		Platform.runLater(() -> listener.onResult(result, latest, page));
	}
}
