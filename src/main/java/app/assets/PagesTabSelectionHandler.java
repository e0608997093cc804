/*
 * Runs on each selection change but acts only when the pages tab is now selected: it clears the
 * list, then fetches page 1 of type 1.
 */
package app.assets;

import javafx.event.Event;
import javafx.event.EventHandler;

final class PagesTabSelectionHandler implements EventHandler<Event> {
	private final AssetsTabPanel panel;

	PagesTabSelectionHandler(AssetsTabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handle(Event event) {
		if (panel.pagesTab.isSelected()) {
			panel.assetList.getChildren().clear();
			panel.fetchAssets(AssetEntry.listUrl(1, 1), panel.pagesTab, 1);
		}
	}
}
