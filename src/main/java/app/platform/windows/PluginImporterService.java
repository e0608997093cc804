/*
 * On Windows only, runs a daemon thread that first calls AppLifecycle.complete to load plugins. It
 * then watches the plugins folder and calls it again after each batch of newly created entries.
 * The loop ends only on an I/O error, which is logged, or on an interrupt, which re-sets the flag.
 */
package app.platform.windows;

import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.lifecycle.AppLifecycle;
import app.state.DesktopUtils;
import app.state.SystemTrayHelper;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

/** Windows: starts the installed plugins, then starts each plugin that is imported into the plugins folder later. */
public final class PluginImporterService {

	public void start() {
		if (!SystemTrayHelper.isWindows()) {
			return;
		}
		Thread thread = new Thread(this::watchPlugins, "Plugin Importer");
		thread.setDaemon(true);
		thread.start();
	}

	private void watchPlugins() {
		AppLifecycle.getInstance().complete();
		Path folder = Paths.get(AppPaths.getPluginsDir());
		try (WatchService watcher = folder.getFileSystem().newWatchService()) {
			folder.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
			while (true) {
				WatchKey key = watcher.take();
				// Events are drained and the key reset before acting, so creations during the
				// pause are caught on the next take.
				boolean added = !key.pollEvents().isEmpty();
				key.reset();
				if (added) {
					// Gives a copy still in progress 2 s to finish before plugins are loaded
					// again.
					DesktopUtils.sleep(2000L);
					Logger.getInstance().log("Plugin Importer", "New plugin folder found, loading plugins");
					AppLifecycle.getInstance().complete();
				}
			}
		} catch (IOException e) {
			Logger.getInstance().error("Plugin Importer", "Cannot watch " + folder + ": " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
