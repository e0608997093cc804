package app.assets;

final class FClosure5 implements Runnable {
	private final AssetsTabPanel panel;

	FClosure5(AssetsTabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		panel.loadInstalledAssets(panel.installedIconPacksTab);
	}
}
