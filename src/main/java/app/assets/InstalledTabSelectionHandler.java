/*
 * Selection handler that reloads the installed assets only when the installed icon packs tab has
 * just become selected, ignoring deselection.
 */
package app.assets;

import javafx.event.Event;
import javafx.event.EventHandler;

final class InstalledTabSelectionHandler implements EventHandler<Event> {
	private final AssetsTabPanel panel;

	InstalledTabSelectionHandler(AssetsTabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handle(Event event) {
		if (panel.installedIconPacksTab.isSelected()) {
			panel.loadInstalledAssets(panel.installedIconPacksTab);
		}
	}
}
