/*
 * Hosts the page editor: a page selector above a button grid that shows one page at a time. It
 * opens pages by path with several fallbacks and rebuilds the grid on refresh. It also handles
 * page rename, removal and background images, and builds a context menu whose items delegate to
 * separate handler classes. It registers on the shared event bus in its constructor and
 * unregisters in dispose. Bus events are moved to the JavaFX thread with Platform.runLater before
 * they touch the page or grid. Select all, copy, paste, cancel and delete act only when the grid
 * has a page loaded.
 */
package app.editor.grid;

import app.base.BasePane;
import app.base.MainStage;
import app.core.connection.ConnectionManager;
import app.core.connection.PageOption;
import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.events.grid.ButtonChangedEvent;
import app.core.model.ButtonConfig;
import app.core.model.GridSelection;
import app.core.model.Page;
import app.core.options.OptionsPanel;
import app.core.options.PageManager;
import app.core.options.PageSelectorControl;
import app.core.theme.ThemeManager;
import app.core.usb.connection.events.SliderChangeEvent;
import app.core.utilities.Pref;
import app.editor.grid.events.PageNavigationEvent;
import app.frames.Messages;
import app.state.DesktopUtils;
import app.state.Downloader;
import app.state.EventBusHolder;
import app.views.PageView;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;

public final class PageSettingsHost extends BasePane {

	/**
	 * Options for the portrait and landscape target pages; their menu items are checked when the
	 * option's target is the current page.
	 */
	private static final PageOption PORTRAIT_PAGE = new PageOption("portraitPage");
	private static final PageOption LANDSCAPE_PAGE = new PageOption("landscapePage");

	/**
	 * Current page; null until a page opens and briefly during removal.
	 */
	Page page;
	final PageSettingsHost pageEditor = this;
	OptionsPanel optionsPanel;
	ButtonGridPane navigationBar = new ButtonGridPane();
	Node pageMenuAnchor;

	private final MainStage stage;
	private final PageSelectorControl selector;
	private Node sidePanel;
	private PageView pageUpgrade;
	/**
	 * True only while refresh runs; the finally block resets it even when a step throws.
	 */
	private boolean loading = false;

	public PageSettingsHost(MainStage stage) {
		this.stage = stage;
		setSpacing(10.0D);
		setPadding(new Insets(10.0D, 0.0D, 0.0D, 20.0D));
		selector = new PageSelectorControl(new PageActionsHandler(this), new PageSettingsHandler(this), this);
		pageMenuAnchor = selector;
		getChildren().addAll(selector, navigationBar);
		EventBusHolder.getBus().register(this);
		// Reopens the page stored in the stage's statusText, or the configured default page when
		// none is stored.
		openPage(stage.statusText.isEmpty() ? Pref.getInstance().getDefaultPage() : stage.statusText);
	}

	public final boolean isLoading() {
		return loading;
	}

	public final String getPagePath() {
		return page == null ? "" : page.getPath();
	}

	public final void setPage(Page page) {
		this.page = page;
		refresh(false);
	}

	/**
	 * Zoom is a percentage: 150 scales the grid by 1.5 on both axes.
	 */
	public final void setZoom(int zoom) {
		navigationBar.setScaleX(zoom / 100.0D);
		navigationBar.setScaleY(zoom / 100.0D);
	}

	public final void setSidePanel(Node panel) {
		sidePanel = panel;
	}

	public final void setPageUpgrade(PageView view) {
		pageUpgrade = view;
	}

	public final void setPageView(PageView view) {
		setPageUpgrade(view);
	}

	/**
	 * Tries the exact path, then findPage, then the configured default page, then the built-in
	 * default page name under the file separator. If all of these fail, the current page stays
	 * open.
	 */
	public final void openPage(String path) {
		PageManager manager = PageManager.getInstance();
		Page target = manager.getPage(path);
		if (target == null) {
			target = manager.findPage(path);
		}
		if (target == null) {
			target = manager.getPage(Pref.getInstance().getDefaultPage());
		}
		if (target == null) {
			target = manager.getPage(File.separator + AppPaths.defaultPageName);
		}
		if (target == null) {
			return;
		}
		// Clears the selection on the page being left, so it does not carry over when that page is
		// shown again.
		if (page != null && page != target) {
			page.deselectAll();
		}
		page = target;
		// Stores the path in the stage; the constructor reads it back to reopen the same page.
		stage.statusText = page.getPath();
		refresh(false);
	}

	public final void reload(boolean force) {
		refresh(force);
	}

	@Override
	public final void refresh() {
		refresh(false);
	}

	public final void refresh(boolean force) {
		if (page == null) {
			return;
		}
		loading = true;
		try {
			// A forced refresh rereads all pages and swaps in the fresh object at the same path;
			// if the path is gone, the old object is kept.
			if (force) {
				PageManager.getInstance().reloadPages();
				Page reloaded = PageManager.getInstance().getPage(page.getPath());
				if (reloaded != null) {
					page = reloaded;
				}
			}
			// When the attached PageView has the same GU id as the page, its parameters are copied
			// onto the page before the grid is built.
			if (pageUpgrade != null && pageUpgrade.getGuId() == page.getGuId()) {
				page.setGuData(pageUpgrade.getParameters());
			}
			selector.setCurrentPage(page.getPath());
			selector.setChangeListener(page);
			// The grid is built only while the stage has a scene and is showing; otherwise only
			// the selector is updated.
			if (stage.getScene() != null && stage.isShowing()) {
				navigationBar.setPage(selector.getAspectRatio(), page);
			}
		} finally {
			loading = false;
		}
	}

	/**
	 * Updates the grid cell, then tells ConnectionManager which button on the current page
	 * changed.
	 */
	public final void updateButton(int x, int y, ButtonConfig control) {
		navigationBar.setControl(x, y, control);
		ConnectionManager.getInstance().updateButton(page, x, y);
	}

	public final void selectButton(int x, int y) {
		if (page == null || navigationBar.page == null) {
			return;
		}
		// Selection is exclusive: every other button is deselected first.
		page.deselectAll();
		page.getControl(x, y).setSelected(true);
		navigationBar.rebuild();
	}

	public final void setBackgroundImage(String path) {
		File source = new File(path);
		// Copies the image into the images directory under a name of BG_, the current millis and
		// the source's extension. If the copy fails, including when that name already exists, an
		// error is shown and the page is unchanged.
		String name = "BG_" + System.currentTimeMillis() + Downloader.getFileExtension(source.getName());
		File target = new File(AppPaths.getImagesDirectory(), name);
		try {
			Files.copy(source.toPath(), target.toPath());
		} catch (IOException e) {
			AlertHelper.showError(Messages.get("PageSettingsHost.background_image_failed") + " " + e.getMessage());
			return;
		}
		String previous = page.getBackgroundImage();
		// The previous image is deleted only when its path contains the images directory; images
		// stored elsewhere are left alone.
		if (previous != null && previous.contains(AppPaths.getImagesDirectory())) {
			new File(previous).delete();
		}
		page.setBackgroundImage(target.getAbsolutePath());
		page.save();
	}

	public final void removePage(String path) {
		if (!AlertHelper.confirm(Messages.get("PageSettingsHost.really_want_to_remove_page", DesktopUtils.getBaseName(path)))) {
			return;
		}
		// The path is appended to the pages directory as given. A missing file is not an error,
		// but a failed delete stops before any settings change.
		File file = new File(AppPaths.pagesDirectory() + path);
		if (file.exists() && !file.delete()) {
			AlertHelper.showError(Messages.get("PageSettingsHost.page_not_removed"));
			return;
		}
		// If the removed page was the default, the default falls back to the built-in page name.
		// Options that targeted the page are moved to an empty target.
		if (Pref.getInstance().getDefaultPage().equalsIgnoreCase(path)) {
			Pref.getInstance().setDefaultPage(AppPaths.defaultPageName);
		}
		ConnectionManager.getInstance().movePageOptions(path, "");
		PageManager.getInstance().reloadPages();
		PageManager.getInstance().notifyPagesChanged();
		// Cleared so that openPage does not deselect buttons on the removed page.
		page = null;
		openPage(Pref.getInstance().getDefaultPage());
	}

	public final void renamePage(String path) {
		String oldName = DesktopUtils.getBaseName(path);
		TextInputDialog dialog = new TextInputDialog(oldName);
		dialog.initOwner(stage);
		dialog.setTitle(Messages.get("PageSettingsHost.menu_rename_page"));
		dialog.setHeaderText(null);
		dialog.setContentText(Messages.get("PageSettingsHost.new_page_name"));
		Optional<String> answer = dialog.showAndWait();
		if (answer.isEmpty()) {
			return;
		}
		String newName = answer.get().trim();
		// Empty names, unchanged names and names containing a slash or backslash are rejected
		// silently.
		if (newName.isEmpty() || newName.equals(oldName) || newName.contains("/") || newName.contains("\\")) {
			return;
		}
		if (PageManager.getInstance().pageExists(newName)) {
			AlertHelper.show(Messages.get("MainFrame.Message_page_name_already_in_use"));
			return;
		}
		// Replaces the trailing old name plus .tml. For example, "/Games/Main.tml" renamed to
		// Start becomes "/Games/" + "Start.tml", which relies on the path ending in the old name
		// and .tml.
		String newPath = path.substring(0, path.length() - (oldName + ".tml").length()) + newName + ".tml";
		PageManager.getInstance().movePage(path, newPath);
		PageManager.getInstance().reloadPages();
		PageManager.getInstance().notifyPagesChanged();
		openPage(newPath);
		// The name-change notification runs only after the renamed page is open.
		new PageSettingsHandler(this).onPageNameChanged(oldName, newName);
	}

	public final ContextMenu createPageMenu() {
		ContextMenu menu = new ContextMenu();
		menu.getStyleClass().add("GenericContextMenuNonFixedWidth");
		menu.setStyle(ThemeManager.getInstance().getContextMenuStyle());

		MenuItem rename = new MenuItem(Messages.get("PageSettingsHost.menu_rename_page"));
		rename.setOnAction(new RenamePageHandler(this));
		MenuItem move = new MenuItem(Messages.get("PageSettingsHost.menu_move_page"));
		move.setOnAction(new MovePageHandler(this));
		MenuItem removeFolder = new MenuItem(Messages.get("PageSettingsHost.menu_remove_folder"));
		removeFolder.setOnAction(new RemoveFolderHandler(this));
		CheckMenuItem defaultPage = new CheckMenuItem(Messages.get("PageSettingsHost.menu_main_page"));
		Page mainPage = PageManager.getInstance().getPage(Pref.getInstance().getDefaultPage());
		// Checked when the configured default page resolves to a page whose path equals the
		// current one.
		defaultPage.setSelected(mainPage != null && mainPage.getPath().equals(getPagePath()));
		defaultPage.setOnAction(new DefaultPageToggleHandler(this, defaultPage));

		menu.getItems().addAll(rename, move, removeFolder, new SeparatorMenuItem(), defaultPage,
				createOptionItem("PageSettingsHost.menu_portrait_page", PORTRAIT_PAGE), createOptionItem("PageSettingsHost.menu_landscape_page", LANDSCAPE_PAGE));
		return menu;
	}

	private CheckMenuItem createOptionItem(String key, PageOption option) {
		CheckMenuItem item = new CheckMenuItem(Messages.get(key));
		item.setSelected(option.getTargetPage().equalsIgnoreCase(getPagePath()));
		item.setOnAction(new PageOptionToggleHandler(this, item, option));
		return item;
	}

	@Override
	public final void selectAll() {
		if (page == null || navigationBar.page == null) {
			return;
		}
		// Marks every non-null control in all rows and columns as selected, then rebuilds the grid
		// once.
		for (int y = 0; y < page.getRowCount(); y++) {
			for (int x = 0; x < page.getColumnCount(); x++) {
				ButtonConfig control = page.getControl(x, y);
				if (control != null) {
					control.setSelected(true);
				}
			}
		}
		navigationBar.rebuild();
	}

	@Override
	public final void copy() {
		if (navigationBar.page != null) {
			navigationBar.copySelection();
		}
	}

	@Override
	public final void paste() {
		if (navigationBar.page != null) {
			navigationBar.pasteSelection();
		}
	}

	@Override
	public final void cancel() {
		if (navigationBar.page != null) {
			navigationBar.clearSelection();
		}
	}

	@Override
	public final void delete() {
		// Does nothing without a selection, or when the user declines the confirmation.
		if (page == null || navigationBar.page == null || page.getSelection().isEmpty()
				|| !AlertHelper.confirm(Messages.get("MultiSelect.are_you_sure_to_delete_all_selected_buttons"))) {
			return;
		}
		// Each selected position is reset in the grid; the page is then saved, deselected, rebuilt
		// and synced, in that order.
		for (GridSelection selection : page.getSelection()) {
			navigationBar.resetButton(selection.getPosition());
		}
		page.save();
		page.deselectAll();
		navigationBar.rebuild();
		page.sync();
	}

	@Override
	public final void dispose() {
		EventBusHolder.getBus().unregister(this);
		super.dispose();
	}

	@Subscribe
	public void onPageNavigation(PageNavigationEvent event) {
		// Guava bus handlers run on the posting thread, so runLater moves the page switch to the
		// JavaFX thread.
		Platform.runLater(() -> openPage(event.getPage()));
	}

	@Subscribe
	public void onButtonChanged(ButtonChangedEvent event) {
		Platform.runLater(() -> {
			// Reacts only when the event names the open page, which is then saved and redrawn.
			if (page != null && navigationBar.page != null && page.getName().equals(event.getPage())) {
				page.save();
				navigationBar.rebuild();
			}
		});
	}

	@Subscribe
	public void onDeviceResolution(SliderChangeEvent event) {
		Platform.runLater(() -> {
			// A device resolution change updates both the selector's aspect ratio and the grid's
			// slider value.
			selector.updateAspectRatio(event.getWidth(), event.getHeight());
			navigationBar.updateSliderValue(event.getWidth(), event.getHeight());
		});
	}
}
