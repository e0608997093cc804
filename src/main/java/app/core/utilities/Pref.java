/*
 * Keeps the user's settings in a Java Preferences node under the user root, reached through one
 * lazily created instance. Every put method writes and then flushes at once, so each change is
 * persisted by itself. A failed flush is printed to standard error and never thrown. Typed getters
 * fall back to the given default when a key is absent. Many public methods are aliases that
 * forward to a shared key, and lists are stored as one comma-joined string.
 */
package app.core.utilities;

import app.core.dialogs2.AppPaths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class Pref {
	private static Pref instance;

	/**
	 * Preferences.node creates the node if it does not exist yet.
	 */
	private final Preferences prefs = Preferences.userRoot().node("TouchPortal");

	private Pref() {
	}

	/**
	 * Synchronized so two threads calling this first still end up sharing a single instance.
	 */
	public static synchronized Pref getInstance() {
		if (instance == null) {
			instance = new Pref();
		}
		return instance;
	}

	public static Pref get() {
		return getInstance();
	}

	public String getString(String key, String def) {
		return prefs.get(key, def);
	}

	public String getString(String key) {
		// An absent key yields "" rather than null; getList relies on this.
		return getString(key, "");
	}

	public String getWindowData(String key) {
		return getString(key);
	}

	public void putString(String key, String value) {
		// Preferences.put rejects a null value, so null is stored as "".
		prefs.put(key, value == null ? "" : value);
		flush();
	}

	public double getDouble(String key, double def) {
		return prefs.getDouble(key, def);
	}

	public void putDouble(String key, double value) {
		prefs.putDouble(key, value);
		flush();
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public void putInt(String key, int value) {
		prefs.putInt(key, value);
		flush();
	}

	/**
	 * Boolean keys are private; outside code changes them only through the named setters.
	 */
	private boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	private void putBoolean(String key, boolean value) {
		prefs.putBoolean(key, value);
		flush();
	}

	/**
	 * flush writes pending changes to the backing store. On failure the change may be lost, and
	 * callers are never told.
	 */
	private void flush() {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			System.err.println("Cannot save preferences: " + e.getMessage());
		}
	}

	public int getPort() {
		// The default port 12136; MultipleConnectionServer's default device port is derived from
		// this value plus one.
		return getInt("port", 12136);
	}

	public String getBasePath() {
		return getString("basePath");
	}

	public void setBasePath(String path) {
		putString("basePath", path);
	}

	public String getLanguage() {
		// Without a stored language, the system locale's tag is returned, for example "en-US".
		return getString("language", Locale.getDefault().toLanguageTag());
	}

	public String getLanguageTag() {
		return getLanguage();
	}

	public boolean isFirstStart() {
		return getBoolean("firstStart", true);
	}

	public void setFirstStart(boolean firstStart) {
		putBoolean("firstStart", firstStart);
	}

	public boolean isFirstTimeClose() {
		return getBoolean("firstTimeClose", true);
	}

	public void setFirstTimeClose(boolean firstTimeClose) {
		putBoolean("firstTimeClose", firstTimeClose);
	}

	public boolean isDevToolsEnabled() {
		return getBoolean("devTools", false);
	}

	public boolean isDeveloperMode() {
		return getBoolean("developerMode", false);
	}

	public boolean isDebugEnabled() {
		return isDevToolsEnabled();
	}

	public boolean isLocked() {
		return getBoolean("locked", false);
	}

	public boolean usePremadeControls() {
		return getBoolean("premadeControls", true);
	}

	public boolean usePremadeControlGroups() {
		return getBoolean("premadeControlGroups", true);
	}

	public boolean isNewEditorEnabled() {
		return getBoolean("newTagEditor", true);
	}

	public boolean usesTagEditor() {
		return isNewEditorEnabled();
	}

	public boolean isPageSettingsButtonEnabled() {
		return getBoolean("pageSettingsButton", true);
	}

	public void setConnectionType(String type) {
		putString("connectionType", type);
	}

	public boolean isRegexFilter() {
		return getBoolean("logRegexFilter", false);
	}

	public void setRegexFilter(boolean regex) {
		putBoolean("logRegexFilter", regex);
	}

	public String getLastFileDirectory() {
		return getString("lastDirectory");
	}

	public void setLastFileDirectory(String dir) {
		putString("lastDirectory", dir);
	}

	public String getLastFolder() {
		return getLastFileDirectory();
	}

	public void setLastFolder(String dir) {
		setLastFileDirectory(dir);
	}

	public String getLastDirectory() {
		return getLastFileDirectory();
	}

	public void setLastDirectory(String dir) {
		setLastFileDirectory(dir);
	}

	public void setLastFolderDirectory(String dir) {
		setLastFileDirectory(dir);
	}

	public String getLastImageDirectory() {
		return getString("lastImageDirectory");
	}

	public void setLastImageDirectory(String dir) {
		putString("lastImageDirectory", dir);
	}

	public void setLastImageFolder(String dir) {
		setLastImageDirectory(dir);
	}

	public String getDefaultPage() {
		return getString("defaultPage", AppPaths.defaultPageName);
	}

	public void setDefaultPage(String path) {
		putString("defaultPage", path);
	}

	public double getPreviewAspectRatio() {
		// -1 means no ratio has been stored.
		return getDouble("previewAspectRatio", -1);
	}

	public double getGridScale() {
		return getPreviewAspectRatio();
	}

	/**
	 * Writes the same "previewAspectRatio" key that getPreviewAspectRatio and getGridScale read.
	 */
	public void setNavigationWidth(double aspectRatio) {
		putDouble("previewAspectRatio", aspectRatio);
	}

	public int getPaneWidth(int panel) {
		// One key per panel, for example "paneWidth.2", with 300 as the default.
		return getInt("paneWidth." + panel, 300);
	}

	public void setPanelWidth(int panel, int width) {
		putInt("paneWidth." + panel, width);
	}

	public boolean isCategoryExpanded(int type, String name) {
		// The key is "expanded.<type>.<name>" and the default is expanded. isExpanded(3, 7) reads
		// "expanded.3.7", the same key setExpanded(3, 7, ...) writes.
		return getBoolean("expanded." + type + "." + name, true);
	}

	public boolean isExpanded(int type, int id) {
		return isCategoryExpanded(type, String.valueOf(id));
	}

	public void setExpanded(int type, int id, boolean expanded) {
		putBoolean("expanded." + type + "." + id, expanded);
	}

	public boolean isFavorite(String name) {
		// Membership is an exact, case-sensitive match against the comma-split entries.
		return getList("favorites").contains(name);
	}

	public boolean isFavorite(int id) {
		return isFavorite(String.valueOf(id));
	}

	public void addFavorite(String name) {
		List<String> favorites = getList("favorites");
		// A name already present is not added twice, and nothing is written in that case.
		if (!favorites.contains(name)) {
			favorites.add(name);
			putString("favorites", String.join(",", favorites));
		}
	}

	public void removeFavorite(String name) {
		List<String> favorites = getList("favorites");
		// Removes the first matching entry and writes only if something was removed.
		if (favorites.remove(name)) {
			putString("favorites", String.join(",", favorites));
		}
	}

	public String getActionCategories() {
		return getString("hiddenActionCategories");
	}

	public void setActionCategories(String hidden) {
		putString("hiddenActionCategories", hidden);
	}

	public String getConnectorCategories() {
		return getString("hiddenConnectorCategories");
	}

	public void setConnectorCategories(String hidden) {
		putString("hiddenConnectorCategories", hidden);
	}

	public void setCategoryFlag(int type, String category, boolean visible) {
		// Type 6 selects the hidden connector categories; every other type selects the hidden
		// action categories.
		String key = type == 6 ? "hiddenConnectorCategories" : "hiddenActionCategories";
		List<String> hidden = getList(key);
		// Any case variant is removed first, so hiding twice does not duplicate and showing clears
		// every variant. For example, "Tools,Misc" with (1, "tools", false) becomes "Misc,tools".
		hidden.removeIf(category::equalsIgnoreCase);
		if (!visible) {
			hidden.add(category);
		}
		putString(key, String.join(",", hidden));
	}

	private List<String> getList(String key) {
		String value = getString(key);
		// The list is copied into an ArrayList because Arrays.asList is fixed-size, and the
		// callers add and remove entries. split drops trailing empty strings, so "a,b," yields [a,
		// b].
		return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
	}

	public String getTheme() {
		return getString("theme", "default");
	}

	public String getCustomThemes() {
		// Defaults to the text "[]".
		return getString("customThemes", "[]");
	}

	public boolean isHueEnabled() {
		return getBoolean("hueEnabled", false);
	}

	public void setHueEnabled(boolean enabled) {
		putBoolean("hueEnabled", enabled);
	}

	public String getHueBridges() {
		return getString("hueBridges");
	}

	public void setHueBridges(String bridges) {
		putString("hueBridges", bridges);
	}

	public String getHueIp() {
		return getString("hueIp");
	}

	public String getHueApiKey() {
		return getString("hueApiKey");
	}

	public String getPhotoshopPassword() {
		return getString("photoshopPassword");
	}

	public void setPhotoshopPassword(String password) {
		putString("photoshopPassword", password);
	}

	public String getObsPassword() {
		return getString("obsPassword");
	}

	public void setObsPassword(String password) {
		putString("obsPassword", password);
	}

	public String getTwitchAccountToken() {
		return getString("twitchAccountToken");
	}

	public void setTwitchAccountToken(String token) {
		putString("twitchAccountToken", token);
	}

	public String getTwitchChatToken() {
		return getString("twitchChatToken");
	}

	public void setTwitchChatToken(String token) {
		putString("twitchChatToken", token);
	}

	public void setObvitecScenesLoaded(boolean loaded) {
		putBoolean("obvitecScenesLoaded", loaded);
	}

	public boolean isObvitecScenesLoaded() {
		return getBoolean("obvitecScenesLoaded", false);
	}

	public void removePlugin(String id) {
		try {
			// keys() lists only this node's own keys. Only keys starting with "plugin.<id>." are
			// removed, so id "a" removes "plugin.a.port" but not "plugin.ab.port". A single flush
			// follows all removals.
			for (String key : prefs.keys()) {
				if (key.startsWith("plugin." + id + ".")) {
					prefs.remove(key);
				}
			}
			flush();
		} catch (BackingStoreException e) {
			System.err.println("Cannot remove plugin preferences: " + e.getMessage());
		}
	}
}
