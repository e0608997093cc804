/*
 * Lazily created singleton that drives plugin shutdown through AppLifecycle. stopServices asks
 * plugins to stop, and shutdown then force-closes plugins; its log text assumes stopServices ran
 * first.
 */
package app.services;

import app.core.logging.Logger;
import app.lifecycle.AppLifecycle;

public final class ServiceManager {
	private static ServiceManager instance;

	private ServiceManager() {
	}

	public static synchronized ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	public void stopServices() {
		Logger.getInstance().log("System", "Stopping plugins...");
		AppLifecycle.getInstance().stopPlugins();
	}

	public void shutdown() {
		Logger.getInstance().log("System", "Force closing plugins that did not stop...");
		AppLifecycle.getInstance().forceClosePlugins();
		Logger.getInstance().log("System", "Services shut down");
	}
}
