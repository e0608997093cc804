package app.assets;

import javafx.event.Event;
import javafx.event.EventHandler;

final class FClosure4 implements EventHandler<Event> {
	private final AssetsTabPanel panel;

	FClosure4(AssetsTabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handle(Event event) {
		if (panel.installedIconPacksTab.isSelected()) {
			panel.loadInstalledAssets(panel.installedIconPacksTab);
		}
	}
}
