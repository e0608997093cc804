/*
 * Runnable that replaces every row of the asset list with the given item views in one setAll call,
 * dropping earlier rows.
 */
package app.assets;

import java.util.ArrayList;

final class ShowAssetItemsRunnable implements Runnable {
	private final AssetsTabPanel panel;
	private final ArrayList<AssetItemView> items;

	ShowAssetItemsRunnable(AssetsTabPanel panel, ArrayList<AssetItemView> items) {
		this.panel = panel;
		this.items = items;
	}

	@Override
	public final void run() {
		panel.assetList.getChildren().setAll(items);
	}
}
