/*
 * Holds the one list of plugins found in the plugins directory, each built from the JSON in its
 * folder's entry.tp file. The list fills lazily: getPlugins and getImageSource run complete on
 * first use, and complete can be called again to rescan. getName and createMenuItems walk each
 * plugin's categories for the states they declare. stopPlugins, forceClosePlugins and dispose act
 * on the current list, and dispose also empties it and clears loaded so the next lookup scans
 * again.
 */
package app.lifecycle;

import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.frames.Messages;
import app.modules.ImageSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppLifecycle {
	private static AppLifecycle instance;

	private final List<ImageSource> plugins = new ArrayList<>();
	private boolean loaded = false;

	private AppLifecycle() {
	}

	public static synchronized AppLifecycle getInstance() {
		if (instance == null) {
			instance = new AppLifecycle();
		}
		return instance;
	}

	public synchronized boolean isPending() {
		return !loaded;
	}

	public synchronized void complete() {
		List<ImageSource> found = new ArrayList<>();
		// listFiles returns null when the directory is missing or unreadable, which leaves the
		// list empty; folders without an entry.tp file are skipped.
		File[] folders = new File(AppPaths.getPluginsDir()).listFiles(File::isDirectory);
		if (folders != null) {
			for (File folder : folders) {
				File entry = new File(folder, "entry.tp");
				if (!entry.isFile()) {
					continue;
				}
				try {
					ImageSource plugin = new ImageSource(folder, new JSONObject(Files.readString(entry.toPath(), StandardCharsets.UTF_8)));
					// A plugin already listed under the same id keeps its existing instance, so a
					// rescan does not start it a second time; only new plugins that isAllowed
					// permits are started.
					ImageSource known = find(plugin.getId());
					if (known != null) {
						found.add(known);
					} else {
						found.add(plugin);
						if (plugin.isAllowed()) {
							plugin.start();
						}
					}
				} catch (Exception e) {
					// Any failure, such as bad JSON, skips only that folder and the scan goes on.
					Logger.getInstance().error("Plugins", "Cannot read " + entry.getAbsolutePath() + ": " + e.getMessage());
				}
			}
		}
		// A plugin whose folder has gone simply leaves the list; it is not stopped here.
		plugins.clear();
		plugins.addAll(found);
		loaded = true;
	}

	private ImageSource find(String pluginId) {
		for (ImageSource plugin : plugins) {
			if (plugin.getId().equals(pluginId)) {
				return plugin;
			}
		}
		return null;
	}

	public synchronized List<ImageSource> getPlugins() {
		if (!loaded) {
			complete();
		}
		return new ArrayList<>(plugins);
	}

	public synchronized void remove(ImageSource plugin) {
		plugins.remove(plugin);
	}

	public synchronized ImageSource getImageSource(String pluginId) {
		if (!loaded) {
			complete();
		}
		return find(pluginId);
	}

	public String getName(String stateId) {
		for (ImageSource plugin : getPlugins()) {
			JSONArray categories = plugin.getCategories();
			for (int i = 0; i < categories.length(); i++) {
				JSONArray states = categories.getJSONObject(i).optJSONArray("states");
				for (int n = 0; states != null && n < states.length(); n++) {
					JSONObject state = states.getJSONObject(n);
					if (state.optString("id").equals(stateId)) {
						// Returns the state's desc, or the id itself when desc is absent; null
						// means no plugin declares that id.
						return state.optString("desc", stateId);
					}
				}
			}
		}
		return null;
	}

	public List<MenuItem> createMenuItems(BiConsumer<String, String> onPick) {
		List<MenuItem> items = new ArrayList<>();
		for (ImageSource plugin : getPlugins()) {
			Menu menu = new Menu(plugin.getName());
			JSONArray categories = plugin.getCategories();
			for (int i = 0; i < categories.length(); i++) {
				JSONArray states = categories.getJSONObject(i).optJSONArray("states");
				for (int n = 0; states != null && n < states.length(); n++) {
					String id = states.getJSONObject(n).optString("id");
					String name = states.getJSONObject(n).optString("desc", id);
					MenuItem item = new MenuItem(name);
					// Each item captures its own id and display name for the callback.
					item.setOnAction(e -> onPick.accept(id, name));
					menu.getItems().add(item);
				}
			}
			if (!menu.getItems().isEmpty()) {
				items.add(menu);
			}
		}
		// With no states at all, one disabled placeholder item is returned, so the list is never
		// empty.
		if (items.isEmpty()) {
			MenuItem none = new MenuItem(Messages.get("LogicEventPluginStateAction.no_plugin_states"));
			none.setDisable(true);
			items.add(none);
		}
		return items;
	}

	public synchronized void stopPlugins() {
		for (ImageSource plugin : plugins) {
			plugin.stop();
		}
	}

	public synchronized void forceClosePlugins() {
		for (ImageSource plugin : plugins) {
			plugin.forceClose();
		}
	}

	public void stop() {
		stopPlugins();
	}

	public synchronized void dispose() {
		forceClosePlugins();
		plugins.clear();
		// Clearing loaded makes the next getPlugins or getImageSource rescan and start allowed
		// plugins afresh.
		loaded = false;
	}
}
