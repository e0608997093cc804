/*
 * Shows the asset gallery as four tabs that share one scroll pane and one VBox list. Each tab's
 * selection handler gets this panel. fetchAssets or loadInstalledAssets then moves the shared
 * scroll pane into the given tab and fills the list. Remote lists come from an AssetsFetchThread,
 * and installed ones from folders in the assets directory. In both cases the list is replaced on
 * the FX thread. dispose empties the list, detaches every tab's content and unregisters the panel
 * from the event bus.
 */
package app.assets;

import app.base.BasePane;
import app.core.dialogs2.AppPaths;
import app.core.assets.AssetDescriptor;
import app.frames.Messages;
import app.state.EventBusHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.theme.ThemeManager;
import app.state.SystemTrayHelper;
import app.core.logging.Logger;

public final class AssetsTabPanel extends BasePane {
	/**
	 * One scroll pane is shared by all tabs. Setting it as a tab's content moves it there, so only
	 * the tab loaded last displays the list.
	 */
	private ScrollPane scrollPane;
	VBox assetList;
	Tab pagesTab;
	Tab pluginsTab;
	Tab iconPacksTab;
	Tab installedIconPacksTab;

	public AssetsTabPanel() {
		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());

		final TabPane tabPane = new TabPane();

		pagesTab=new Tab(Messages.get("AssetsMarket.tab_title_pages"));
		pagesTab.setClosable(false);
		pagesTab.setOnSelectionChanged(new PagesTabSelectionHandler(this));

		pluginsTab=new Tab(Messages.get("Settings.option.plugin"));
		pluginsTab.setClosable(false);
		pluginsTab.setOnSelectionChanged(new PluginsTabSelectionHandler(this));

		iconPacksTab=new Tab(Messages.get("AssetsMarket.tab_title_icon_packs"));
		iconPacksTab.setClosable(false);
		iconPacksTab.setOnSelectionChanged(new IconPacksTabSelectionHandler(this));

		installedIconPacksTab=new Tab(Messages.get("AssetsMarket.tab_title_installed_icon_packs"));
		installedIconPacksTab.setClosable(false);
		installedIconPacksTab.setOnSelectionChanged(new InstalledTabSelectionHandler(this));



		// panel of a tab
		assetList = new VBox();
		scrollPane = new ScrollPane();
		scrollPane.setFitToWidth(true);
		scrollPane.setContent(assetList);
		scrollPane.setStyle("-fx-background: #2a2a2a;"
				+ " -fx-background-radius: 15 15 15 15;"
				+ "\t-fx-border-radius: 15 15 15 15;");
		assetList.setStyle("-fx-background-color: #2a2a2a;"
				+ "-fx-background-radius: 15 15 15 15;"
				+ "\t-fx-border-radius: 15 15 15 15;");


		tabPane.getTabs().add(pagesTab);
		tabPane.getTabs().add(pluginsTab);
		tabPane.getTabs().add(iconPacksTab);
		tabPane.getTabs().add(installedIconPacksTab);



		VBox.setVgrow(tabPane, Priority.ALWAYS);
		tabPane.getStyleClass().add("AssetsTabPane");
		tabPane.setStyle(ThemeManager.getInstance().getStyle());

		getChildren().add(tabPane);
		VBox.setMargin(tabPane, new Insets(26, 20, 20, 20));
	}

	/**
	 * Each subfolder of the assets path becomes one AssetDescriptor read from its info.txt file.
	 * The list is sorted in the descriptors' natural order and turned into views that can trigger
	 * a reload of this tab. The views are built on the calling thread, and the visible list is
	 * swapped on the FX thread.
	 */
	protected final void loadInstalledAssets(final Tab tabPage) {
		tabPage.setContent(scrollPane);
		final ArrayList<AssetDescriptor> assets = new ArrayList<AssetDescriptor>();
		final File folder = new File(AppPaths.getAssetsPath());
		final File[] files = folder.listFiles();
		// listFiles returns null when the folder is missing or unreadable, and an empty array then
		// gives an empty list.
		for (final File f : files != null ? files : new File[0]) {
			if (f.isDirectory()) {
				// read the info.txt file
				assets.add(AssetDescriptor.fromFile(new File(f.getAbsolutePath() + "/info.txt")));
			}

		}
		Collections.sort(assets);
		final ArrayList<AssetDescriptorView> items = new ArrayList<AssetDescriptorView>();
		for (final AssetDescriptor assetDescriptor : assets) {
			final AssetDescriptorView v = new AssetDescriptorView(assetDescriptor, new InstalledAssetsReloadRunnable(this));
			items.add(v);

		}
		Platform.runLater(() -> {
			assetList.getChildren().clear();
			assetList.getChildren().addAll(items);
			items.clear();
		});
	}

	/**
	 * Starts a background fetch of the given URL. Entries that pass the filters become
	 * AssetItemView cards tagged with the page number, and they are handed to the FX thread.
	 */
	final void fetchAssets(String assetUrl,final Tab tabPage, final int page) {
		tabPage.setContent(scrollPane);

		final AssetsFetchThread thread = new AssetsFetchThread(assetUrl, new AssetListCallback() {
			@Override
			public void onSuccess(final JSONObject json) {
				Logger.getInstance().info("Asset Gallery","Successful retrieved assets list");
				if (json.has("data")) {
					final JSONArray ids = json.getJSONArray("data");
					if (ids != null) {
						final ArrayList<AssetItemView> items = new ArrayList<AssetItemView>();
						for (int i = 0; i < ids.length(); ++i) {
							final JSONObject item = ids.getJSONObject(i);
							final AssetEntry entry = AssetEntry.fromJson(item);
							entry.setPage(page);
							boolean validOS=true;
							// A type 3 entry is kept only if its platforms string contains the tag
							// for the current OS. For example, an entry with "win,lin" is dropped
							// on macOS.
							if(entry.getType()==3) {
								//validate for which os the plugin is available, and only add if for the current OS
								if(SystemTrayHelper.isWindows() && !entry.getPlatforms().contains("win"))
									validOS=false;
								if(SystemTrayHelper.isMac() && !entry.getPlatforms().contains("mac"))
									validOS=false;
								if(SystemTrayHelper.isLinux() && !entry.getPlatforms().contains("lin"))
									validOS=false;
							}
							// For types 1 and 2, entries whose download URL ends in ".zip" are
							// never shown.
							if(entry.getType()==2 ||entry.getType()==1) {// zip downloads are skipped for these types
								if(entry.getDownloadUrl().endsWith(".zip")) {
									validOS=false;
								}
							}
							if(validOS)
								items.add(new AssetItemView(entry));
						}
						Platform.runLater(new ShowAssetItemsRunnable(AssetsTabPanel.this, items));
					}
				}
			}

			@Override
			public void onError(final int code) {
				Logger.getInstance().error("Asset Gallery","Failed retrieving assets list, error code: "+code);
			}
		});
		// As a daemon thread, a pending fetch does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Releases each card's image with clear2, empties the shared list and detaches the tab's
	 * content.
	 */
	private void clearTab(final Tab tab) {
		for (final Node node2 : assetList.getChildren()) {
			if(node2 instanceof AssetItemView) {
				AssetItemView assetItemView = (AssetItemView) node2;
				assetItemView.clear2();
			}
		}
		assetList.getChildren().clear();
		tab.setContent(null);
	}

	@Override
	public final void init() {
	}

	@Override
	public final void dispose() {
		clearTab(pagesTab);
		clearTab(iconPacksTab);
		clearTab(pluginsTab);
		clearTab(installedIconPacksTab);
		EventBusHolder.getBus().unregister(this);

		getChildren().clear();
		super.dispose();
	}
}
