/*
 * Wraps one plugin folder and its JSON entry. The id, name and categories come from the entry,
 * with fallbacks. The allowed flag lives in preferences, keyed by id. A child process is started
 * from an OS-specific command, run through the system shell with the folder as working directory.
 * start, stop and forceClose are synchronized on the instance and share the process field. delete
 * force-closes the process, removes the folder and unregisters the source from AppLifecycle. Start
 * commands and icon paths have the folder token replaced by the plugins directory.
 */
package app.modules;

import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.custom.ParameterizedAction;
import app.lifecycle.AppLifecycle;
import app.state.StreamLogger;
import app.state.SystemTrayHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ImageSource {
	/**
	 * Placeholder that resolve swaps for the plugins directory followed by a path separator.
	 */
	private static final String FOLDER_TOKEN = "%TP_PLUGIN_FOLDER%";

	private final File folder;
	private final JSONObject entry;
	private Process process;

	public ImageSource(File folder, JSONObject entry) {
		this.folder = folder;
		this.entry = entry;
	}

	public String getId() {
		// Falls back to the folder name when the entry has no id, so the preference keys built
		// from it still differ per folder.
		return entry.optString("id", folder.getName());
	}

	public String getName() {
		return entry.optString("name", getId());
	}

	public JSONArray getCategories() {
		JSONArray categories = entry.optJSONArray("categories");
		return categories != null ? categories : new JSONArray();
	}

	public boolean isAllowed() {
		// The flag is stored as the string true or false; any other stored value reads as not
		// allowed.
		return Pref.getInstance().getString("plugin." + getId() + ".allowed").equals("true");
	}

	public void setAllowed(boolean allowed) {
		Pref.getInstance().putString("plugin." + getId() + ".allowed", String.valueOf(allowed));
	}

	public boolean isRunning() {
		// False before the first start and after the process has exited.
		return process != null && process.isAlive();
	}

	public synchronized void start() {
		if (isRunning()) {
			return;
		}
		// Command lookup tries plugin_start_cmd_windows, _mac or _linux first and then
		// plugin_start_cmd; on Linux with only plugin_start_cmd set, that value is used, and with
		// neither set the start is skipped.
		String os = SystemTrayHelper.isWindows() ? "windows" : SystemTrayHelper.isMac() ? "mac" : "linux";
		String command = resolve(entry.optString("plugin_start_cmd_" + os, entry.optString("plugin_start_cmd", "")));
		if (command.isBlank()) {
			Logger.getInstance().info("Plugins", getName() + " has no start command");
			return;
		}
		ProcessBuilder builder = SystemTrayHelper.isWindows() ? new ProcessBuilder("cmd", "/c", command) : new ProcessBuilder("sh", "-c", command);
		try {
			process = builder.directory(folder).start();
			// Output is handed to one StreamLogger with an empty tag and error output to another
			// tagged ERROR, both labelled with the plugin name.
			new StreamLogger(process.getInputStream(), "", "Plugin " + getName()).start();
			new StreamLogger(process.getErrorStream(), "ERROR", "Plugin " + getName()).start();
			Logger.getInstance().info("Plugins", "Started " + getName());
		} catch (IOException e) {
			Logger.getInstance().error("Plugins", "Cannot start " + getName() + ": " + e.getMessage());
		}
	}

	public synchronized void stop() {
		if (!isRunning()) {
			return;
		}
		// Child processes are signalled while the parent still runs so they can still be found.
		// The wait is capped at two seconds and never escalates to a forced kill.
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
		try {
			process.waitFor(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
		}
		Logger.getInstance().info("Plugins", "Stopped " + getName());
	}

	public synchronized void forceClose() {
		if (isRunning()) {
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
	}

	public void delete() {
		// The process is killed before the folder is removed. A failed delete is only logged, and
		// the source is unregistered from AppLifecycle either way.
		forceClose();
		try {
			FileUtils.deleteDirectory(folder);
		} catch (IOException e) {
			Logger.getInstance().error("Plugins", "Cannot remove " + folder.getAbsolutePath() + ": " + e.getMessage());
		}
		AppLifecycle.getInstance().remove(this);
	}

	/**
	 * Returns the resolved imagepath of the first category that lists an action with the same
	 * name, even if that path is empty. Otherwise it returns the first non-empty imagepath of any
	 * category. Example: with A (imagepath a.png, no match) and B (no imagepath, holds the
	 * action), the result is the empty string. With no match anywhere, it is a.png resolved.
	 */
	public String getIconPath(ParameterizedAction action) {
		JSONArray categories = getCategories();
		String path = "";
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			if (path.isEmpty()) {
				path = category.optString("imagepath", "");
			}
			JSONArray actions = category.optJSONArray("actions");
			for (int n = 0; actions != null && n < actions.length(); n++) {
				if (actions.getJSONObject(n).optString("name").equals(action.getName())) {
					return resolve(category.optString("imagepath", ""));
				}
			}
		}
		return resolve(path);
	}

	private static String resolve(String value) {
		return value.replace(FOLDER_TOKEN, AppPaths.getPluginsDir() + File.separator);
	}
}
