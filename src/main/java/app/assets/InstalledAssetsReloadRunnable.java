/*
 * Runnable that reloads the installed assets into the installed icon packs tab each time it runs.
 */
package app.assets;

final class InstalledAssetsReloadRunnable implements Runnable {
	private final AssetsTabPanel panel;

	InstalledAssetsReloadRunnable(AssetsTabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		panel.loadInstalledAssets(panel.installedIconPacksTab);
	}
}
