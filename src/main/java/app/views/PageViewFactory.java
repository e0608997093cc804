/*
 * Loads the page-upgrade catalogue from a bundled JSON resource once and serves it to combo boxes
 * and to lookups by name or id. Each lookup returns a new PageView for the first matching entry,
 * or null when none matches.
 */
package app.views;

import app.core.logging.Logger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javafx.scene.control.ComboBox;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageViewFactory {
	private static final String NO_UPGRADE = "No Upgrade";

	private static JSONArray catalogue;

	private PageViewFactory() {
	}

	private static synchronized JSONArray catalogue() {
		// Set to an empty array before reading, so a missing resource or a read error leaves an
		// empty catalogue that is not read again.
		if (catalogue == null) {
			catalogue = new JSONArray();
			try (InputStream in = PageViewFactory.class.getResourceAsStream("/page_upgrades.json")) {
				if (in != null) {
					catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("upgrades");
				}
			} catch (Exception e) {
				Logger.getInstance().error("Upgrades", "Cannot read the page upgrades: " + e.getMessage());
			}
		}
		return catalogue;
	}

	public static void fillComboBox(ComboBox<String> comboBox, int scope) {
		comboBox.getItems().clear();
		// This fixed first entry comes before the upgrades whose scope matches; entries without a
		// scope count as scope 0.
		comboBox.getItems().add(NO_UPGRADE);
		JSONArray upgrades = catalogue();
		for (int i = 0; i < upgrades.length(); i++) {
			if (upgrades.getJSONObject(i).optInt("scope") == scope) {
				comboBox.getItems().add(upgrades.getJSONObject(i).getString("name"));
			}
		}
	}

	public static PageView create(String name) {
		JSONArray upgrades = catalogue();
		// Names match regardless of case; a null name returns null.
		for (int i = 0; name != null && i < upgrades.length(); i++) {
			if (upgrades.getJSONObject(i).getString("name").equalsIgnoreCase(name)) {
				return new PageView(upgrades.getJSONObject(i));
			}
		}
		return null;
	}

	public static PageView create(int id) {
		JSONArray upgrades = catalogue();
		for (int i = 0; i < upgrades.length(); i++) {
			if (upgrades.getJSONObject(i).getInt("id") == id) {
				return new PageView(upgrades.getJSONObject(i));
			}
		}
		return null;
	}
}
