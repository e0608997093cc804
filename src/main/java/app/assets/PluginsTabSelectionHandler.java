/*
 * Runs on each selection change but acts only when the plugins tab is now selected: it clears the
 * asset list, then fetches page 1 of type 3.
 */
package app.assets;

import javafx.event.Event;
import javafx.event.EventHandler;

final class PluginsTabSelectionHandler implements EventHandler<Event> {
	private final AssetsTabPanel panel;

	PluginsTabSelectionHandler(AssetsTabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handle(Event event) {
		if (panel.pluginsTab.isSelected()) {
			panel.assetList.getChildren().clear();
			panel.fetchAssets(AssetEntry.listUrl(3, 1), panel.pluginsTab, 1);
		}
	}
}
