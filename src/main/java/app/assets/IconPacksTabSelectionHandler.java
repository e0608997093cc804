/*
 * Runs on each selection change but acts only when the icon packs tab is now selected: it clears
 * the list, then fetches page 1 of type 2.
 */
package app.assets;

import javafx.event.Event;
import javafx.event.EventHandler;

final class IconPacksTabSelectionHandler implements EventHandler<Event> {
	private final AssetsTabPanel panel;

	IconPacksTabSelectionHandler(AssetsTabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handle(Event event) {
		if (panel.iconPacksTab.isSelected()) {
			panel.assetList.getChildren().clear();
			panel.fetchAssets(AssetEntry.listUrl(2, 1), panel.iconPacksTab, 1);
		}
	}
}
