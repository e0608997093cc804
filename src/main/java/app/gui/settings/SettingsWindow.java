/*
 * Undecorated, draggable settings window with a navigation tree on the left and one page at a time
 * rebuilt inside a scrolling box. openPage clears the box and chooses the builder by comparing
 * against the translated page titles, falling back to the general page. refresh reopens the
 * current page, and updateView first stores the general or Twitch fields, then refreshes.
 * Backup-done and Hue-linked bus events trigger refreshes on the JavaFX thread. Button actions go
 * to small handler classes that each receive this window.
 */
package app.gui.settings;

import app.core.MainJavaFXApp;
import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.events.BackupDoneEvent;
import app.core.model.DataEntry;
import app.core.model.ListEntry;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.gui.buttontheme.SubscriberStage;
import app.hue.HueBridge;
import app.hue.HueBridges;
import app.hue.events.HueLinkedEvent;
import app.lifecycle.AppLifecycle;
import app.modules.ImageSource;
import app.state.DesktopUtils;
import app.state.Locales;
import app.state.Notification;
import app.twitch.ChatLookup;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class SettingsWindow extends SubscriberStage {
	/**
	 * Language codes offered on the general page, listed in this order under their display names.
	 */
	private static final String[] LANGUAGES = {"en", "nl", "fr", "es", "de", "pt", "tr", "ru", "it", "fi"};

	/**
	 * Package-visible alias of this window, together with the drag coordinates below.
	 */
	Stage stage = this;
	double dragX = 0;
	double dragY = 0;
	/**
	 * Assigned only when the desktop data page is built, so it stays null until that page has been
	 * opened once.
	 */
	ListView<DataEntry> dataList;

	/**
	 * Translated titles double as page identifiers: openPage and updateView compare against these
	 * exact strings.
	 */
	private final String generalPage = Messages.get("SettingsFrame.page_general");
	private final String backupsPage = Messages.get("SettingsFrame.page_backups");
	private final String huePage = Messages.get("SettingsFrame.page_hue");
	private final String pluginsPage = Messages.get("Settings.option.plugin");
	private final String twitchPage = Messages.get("SettingsFrame.page_twitch");
	private final String dataPage = Messages.get("SettingsFrame.page_desktop_data");

	private final VBox pageBox = new VBox(10);
	private final VBox bridgeList = new VBox(6);
	/**
	 * Starts on the general page; openPage keeps it current and resets it to general for any
	 * unknown name.
	 */
	private String currentPage = generalPage;
	/**
	 * Last plugin search text, kept so that reopening or reloading the plugins page keeps the
	 * filter.
	 */
	private String pluginFilter = "";
	/**
	 * These controls exist only after their page has been built, and each build replaces them;
	 * updateView reads the general or Twitch fields depending on currentPage.
	 */
	private TextField portField;
	private ListView<String> languageList;
	private PasswordField accountTokenField;
	private PasswordField chatTokenField;

	public SettingsWindow() {
		initStyle(StageStyle.UNDECORATED);
		StackPane root = new StackPane();
		Notification.applyStylesheets(root, this);
		BorderPane layout = new BorderPane();

		BorderPane titleBar = Notification.createTitleBarWithHandler(Messages.get("SettingsFrame.Screen_Title"), new CloseSettingsHandler(this));
		// The title bar serves as the drag area because the undecorated window has no system title
		// bar.
		titleBar.setOnMousePressed(new WindowDragStartHandler(this));
		titleBar.setOnMouseDragged(new WindowDragHandler(this));
		layout.setTop(titleBar);

		TreeItem<String> rootItem = new TreeItem<>();
		// Tree items follow the order of the page fields; selecting index 0 marks the general
		// page, which matches the page opened at the end of the constructor.
		for (String page : new String[] {generalPage, backupsPage, huePage, pluginsPage, twitchPage, dataPage}) {
			rootItem.getChildren().add(new TreeItem<>(page));
		}
		TreeView<String> navigation = new TreeView<>(rootItem);
		navigation.setShowRoot(false);
		navigation.setPrefWidth(200);
		navigation.getStyleClass().add("ColorizedTreeView");
		navigation.setOnMouseClicked(new NavigationClickHandler(this, navigation));
		navigation.getSelectionModel().select(0);
		layout.setLeft(navigation);

		pageBox.setPadding(new Insets(20));
		ScrollPane scroll = new ScrollPane(pageBox);
		// fitToWidth lets page rows stretch to the viewport width, so wrapped labels break lines
		// instead of scrolling sideways.
		scroll.setFitToWidth(true);
		scroll.setStyle("-fx-background-color:transparent; -fx-background:transparent;");
		layout.setCenter(scroll);

		root.getChildren().add(layout);
		Scene scene = new Scene(root, 820, 560);
		scene.setFill(Color.valueOf("#1e1e1e"));
		scene.setOnKeyPressed(new SettingsEscapeHandler(this));
		setScene(scene);
		setTitle(Messages.get("SettingsFrame.Screen_Title"));
		// The first page is built only after the scene is set.
		openPage(generalPage);
	}

	@Subscribe
	public void onBackupDone(BackupDoneEvent evt) {
		// Bus events may arrive off the JavaFX thread, so the page rebuild is posted with
		// runLater.
		Platform.runLater(new RefreshAfterBackupRunnable(this));
	}

	@Subscribe
	public void onHueLinked(HueLinkedEvent evt) {
		Platform.runLater(new RefreshAfterHueLinkRunnable(this));
	}

	/**
	 * Restarts, by stopping and then starting, every allowed plugin whose name matches exactly;
	 * all plugins with a duplicate name are restarted, and disallowed ones are left alone.
	 */
	static void runPluginAction(String pluginName) {
		for (ImageSource plugin : AppLifecycle.getInstance().getPlugins()) {
			if (plugin.getName().equals(pluginName) && plugin.isAllowed()) {
				plugin.stop();
				plugin.start();
			}
		}
	}

	void refresh() {
		openPage(currentPage);
	}

	void reload() {
		// The lifecycle's complete step runs before the plugins page is rebuilt, so the rebuilt
		// list reads the plugins afterwards.
		AppLifecycle.getInstance().complete();
		showPlugins(pluginFilter);
	}

	void showPlugins(String filter) {
		// The filter must be stored before opening, because buildPlugins reads it from the field.
		pluginFilter = filter;
		openPage(pluginsPage);
	}

	/**
	 * The title label always shows the requested name, while the page body comes from the matching
	 * builder.
	 */
	void openPage(String pageName) {
		currentPage = pageName;
		pageBox.getChildren().clear();
		Label title = new Label(pageName);
		title.getStyleClass().add("MainScreenTitleText");
		pageBox.getChildren().add(title);
		if (pageName.equals(backupsPage)) {
			buildBackups();
		} else if (pageName.equals(huePage)) {
			buildHue();
		} else if (pageName.equals(pluginsPage)) {
			buildPlugins();
		} else if (pageName.equals(twitchPage)) {
			buildTwitch();
		} else if (pageName.equals(dataPage)) {
			buildDesktopData();
		} else {
			// Any name matching none of the five other titles, including the general title itself,
			// builds the general page and records it as current.
			currentPage = generalPage;
			buildGeneral();
		}
	}

	void updateView() {
		if (currentPage.equals(generalPage)) {
			boolean changed = false;
			// An unparsable port shows an error but the language is still saved; a port outside 1
			// to 65535, or equal to the saved one, is ignored silently. For example, "abc" shows
			// the error, and "70000" changes nothing.
			try {
				int port = Integer.parseInt(portField.getText().trim());
				if (port > 0 && port < 65536 && port != Pref.getInstance().getPort()) {
					Pref.getInstance().putInt("port", port);
					changed = true;
				}
			} catch (NumberFormatException e) {
				AlertHelper.showError(Messages.get("SettingsFrame.msg_port_invalid"));
			}
			String language = languageList.getSelectionModel().getSelectedItem();
			if (language != null) {
				String code = Locales.fromDisplayName(language).getLanguage();
				// Only language codes are compared, so a saved tag "pt-BR" and a selection whose
				// code is "pt" count as unchanged.
				if (!code.equals(Locale.forLanguageTag(Pref.getInstance().getLanguage()).getLanguage())) {
					Pref.getInstance().putString("language", code);
					changed = true;
				}
			}
			// The restart notice appears once, even when both the port and the language changed.
			if (changed) {
				AlertHelper.showInfo(Messages.get("SettingsFrame.msg_restart_to_apply"));
			}
		} else if (currentPage.equals(twitchPage)) {
			// Accepts either a bare token or a pasted redirect URL: the text is reduced to the
			// access_token value, so "x#access_token=abc&scope=y" becomes "abc", and text without
			// access_token is kept as it is.
			Pref.getInstance().setTwitchAccountToken(accountTokenField.getText().trim().replaceFirst("^.*access_token=([^&]*).*$", "$1"));
			Pref.getInstance().setTwitchChatToken(chatTokenField.getText().trim());
			// Chat reconnects only after both tokens have been stored.
			ChatLookup.reconnect();
		}
		// Both branches end by rebuilding the current page, so the controls show the values now
		// stored.
		refresh();
	}

	void refreshBridges() {
		bridgeList.getChildren().clear();
		// The loop works on a snapshot copy of the shared bridge list; when no bridges exist, a
		// placeholder label is shown instead.
		for (HueBridge bridge : new ArrayList<>(HueBridges.bridges)) {
			Button remove = new Button(Messages.get("SettingsFrame.button_remove"));
			remove.getStyleClass().add("tertiaryButton");
			remove.setOnAction(new RemoveHueBridgeHandler(this, bridge));
			bridgeList.getChildren().add(row(label(bridge.getIp()), remove));
		}
		if (bridgeList.getChildren().isEmpty()) {
			bridgeList.getChildren().add(label(Messages.get("SettingsFrame.no_hue_bridges")));
		}
	}

	private void buildGeneral() {
		portField = new TextField(String.valueOf(Pref.getInstance().getPort()));
		portField.getStyleClass().add("StandardTextfield");
		portField.setPrefWidth(120);
		// Pressing Enter in the port field applies the settings in the same way as the apply
		// button.
		portField.setOnAction(new ApplySettingsHandler(this));
		pageBox.getChildren().add(row(label(Messages.get("SettingsFrame.label_port")), portField));

		languageList = new ListView<>();
		languageList.setCellFactory(view -> new LanguageListCell(this));
		languageList.setPrefHeight(240);
		for (String code : LANGUAGES) {
			languageList.getItems().add(Locales.toDisplayName(code));
		}
		// Preselects the saved language by its display name.
		languageList.getSelectionModel().select(Locales.toDisplayName(Pref.getInstance().getLanguage()));
		pageBox.getChildren().add(label(Messages.get("SettingsFrame.label_language")));
		pageBox.getChildren().add(languageList);

		Button apply = new Button(Messages.get("General.apply"));
		apply.getStyleClass().add("primaryButton");
		apply.setOnAction(new ApplySettingsHandler(this));
		pageBox.getChildren().add(apply);
	}

	private void buildBackups() {
		Button create = new Button(Messages.get("MainFrame.MenuItem_create_backup"));
		create.getStyleClass().add("primaryButton");
		create.setOnAction(new CreateBackupHandler(this));
		File backupDir = new File(AppPaths.getBackupsDir());
		Button open = new Button(Messages.get("SettingsFrame.button_open_backup_folder"));
		open.getStyleClass().add("secundaryButton");
		open.setOnAction(new OpenBackupFolderHandler(this, backupDir));
		pageBox.getChildren().add(row(create, open));

		List<File> backups = new ArrayList<>();
		// Scans both the backups folder and its auto subfolder; the filter leaves out the auto
		// folder itself, and a folder that does not exist yields null and is skipped.
		for (File dir : new File[] {backupDir, new File(backupDir, "auto")}) {
			File[] found = dir.listFiles(file -> file.isDirectory() && !file.getName().equals("auto"));
			if (found != null) {
				backups.addAll(List.of(found));
			}
		}
		// Sorted by folder name in reverse across both folders, so a backup named "b" lists before
		// one named "a" whichever folder holds it.
		backups.sort(Comparator.comparing(File::getName).reversed());
		for (File backup : backups) {
			Label size = label("...");
			// Each size is computed on its own new thread so the page appears without waiting; the
			// label starts as "...".
			new Thread(new BackupSizeRunnable(this, backup, size)).start();
			Button restore = new Button(Messages.get("SettingsFrame.button_restore"));
			restore.getStyleClass().add("secundaryButton");
			restore.setOnAction(new RestoreBackupHandler(this, backup));
			Button delete = new Button(Messages.get("SettingsFrame.button_remove"));
			delete.getStyleClass().add("tertiaryButton");
			delete.setOnAction(new DeleteBackupHandler(this, backup));
			// Auto backups get an "auto / " prefix, so they can be told apart from manual backups
			// with the same name.
			String name = backup.getParentFile().getName().equals("auto") ? "auto / " + backup.getName() : backup.getName();
			pageBox.getChildren().add(row(label(name), size, restore, delete));
		}
		if (backups.isEmpty()) {
			pageBox.getChildren().add(label(Messages.get("SettingsFrame.no_backups")));
		}
	}

	private void buildHue() {
		Button connect = new Button(Messages.get("SettingsFrame.button_connect_hue_bridge"));
		connect.getStyleClass().add("primaryButton");
		connect.setOnAction(new ConnectHueBridgeHandler(this));
		pageBox.getChildren().add(connect);
		// The same bridge box is reattached and refilled each time the page opens, and
		// refreshBridges can also update it alone without rebuilding the page.
		pageBox.getChildren().add(bridgeList);
		refreshBridges();
	}

	private void buildPlugins() {
		Button importPlugin = new Button(Messages.get("MainFrame.MenuItem_import_plugin"));
		importPlugin.getStyleClass().add("primaryButton");
		// The import button is wired to a handler that receives only this window.
		importPlugin.setOnAction(new PluginNeedsProHandler(this));
		TextField search = new TextField(pluginFilter);
		search.getStyleClass().add("StandardTextfield");
		search.setPromptText(Messages.get("SettingsFrame.plugin_search"));
		// Enter reopens the whole page with the trimmed text as the new filter.
		search.setOnAction(e -> showPlugins(search.getText().trim()));
		pageBox.getChildren().add(row(importPlugin, search));

		ListView<ListEntry> pluginList = new ListView<>();
		pluginList.setCellFactory(view -> new PluginListCell(this));
		pluginList.setPrefHeight(160);
		pluginList.setPlaceholder(label(Messages.get("SettingsFrame.no_plugins")));
		for (ImageSource plugin : AppLifecycle.getInstance().getPlugins()) {
			// The match is a case-insensitive substring test, lowercased with the root locale so
			// the result does not depend on the user's locale.
			if (plugin.getName().toLowerCase(Locale.ROOT).contains(pluginFilter.toLowerCase(Locale.ROOT))) {
				pluginList.getItems().add(new ListEntry(plugin.getId(), plugin.getName()));
			}
		}
		VBox details = new VBox(8);
		// The details box is rebuilt on every selection change, and stays empty when nothing is
		// selected or the id no longer resolves to a plugin.
		pluginList.getSelectionModel().selectedItemProperty().addListener((obs, oldValue, entry) -> {
			details.getChildren().clear();
			ImageSource plugin = entry != null ? AppLifecycle.getInstance().getImageSource(entry.getId()) : null;
			if (plugin == null) {
				return;
			}
			details.getChildren().add(label(plugin.getName() + " (" + plugin.getId() + ")"));
			// The button text depends on whether the plugin is allowed when the entry is selected.
			Button toggle = new Button(Messages.get(plugin.isAllowed() ? "SettingsFrame.plugin_revoke_btn" : "SettingsFrame.plugin_allow_btn"));
			Label status = label("");
			// The binding depends only on the toggle's text, so the running or stopped label is
			// re-evaluated when that text changes, not when the plugin's state changes by any
			// other route.
			status.textProperty().bind(Bindings.createStringBinding(
					() -> Messages.get(plugin.isRunning() ? "SettingsFrame.plugin_running" : "SettingsFrame.plugin_stopped"), toggle.textProperty()));
			details.getChildren().add(status);
			toggle.getStyleClass().add("primaryButton");
			toggle.setOnAction(new TogglePluginHandler(this, plugin, toggle));
			Button restart = new Button(Messages.get("SettingsFrame.plugin_restart_btn"));
			restart.getStyleClass().add("secundaryButton");
			restart.setOnAction(new RestartPluginHandler(this, plugin.getId(), plugin.getName()));
			Button remove = new Button(Messages.get("SettingsFrame.button_remove"));
			remove.getStyleClass().add("tertiaryButton");
			remove.setOnAction(new RemovePluginHandler(this, plugin));
			details.getChildren().add(row(toggle, restart, remove));
		});
		pageBox.getChildren().add(pluginList);
		pageBox.getChildren().add(details);
	}

	private void buildTwitch() {
		Button connect = new Button(Messages.get("SettingsFrame.button_connect_twitch"));
		connect.getStyleClass().add("primaryButton");
		connect.setOnAction(new ConnectTwitchHandler(this));
		pageBox.getChildren().add(connect);
		// Password fields mask the tokens; Enter in either field and the save button share the
		// same apply handler.
		accountTokenField = new PasswordField();
		accountTokenField.setText(Pref.getInstance().getTwitchAccountToken());
		accountTokenField.getStyleClass().add("StandardTextfield");
		accountTokenField.setOnAction(new ApplySettingsHandler(this));
		pageBox.getChildren().add(label(Messages.get("SettingsFrame.label_twitch_account_token")));
		pageBox.getChildren().add(accountTokenField);

		chatTokenField = new PasswordField();
		chatTokenField.setText(Pref.getInstance().getTwitchChatToken());
		chatTokenField.getStyleClass().add("StandardTextfield");
		chatTokenField.setOnAction(new ApplySettingsHandler(this));
		Button getToken = new Button(Messages.get("SettingsFrame.button_get_twitch_chat_token"));
		getToken.getStyleClass().add("secundaryButton");
		getToken.setOnAction(new GetChatTokenHandler(this));
		Button save = new Button(Messages.get("General_save"));
		save.getStyleClass().add("primaryButton");
		save.setOnAction(new ApplySettingsHandler(this));
		pageBox.getChildren().add(label(Messages.get("SettingsFrame.label_twitch_chat_token")));
		pageBox.getChildren().add(row(chatTokenField, getToken, save));
	}

	private void buildDesktopData() {
		// Each build replaces the list held in dataList, so the field holds the entries shown on
		// the current page.
		dataList = new ListView<>();
		dataList.setPrefHeight(300);
		dataList.getItems().add(new DataEntry("Version", MainJavaFXApp.version));
		dataList.getItems().add(new DataEntry("Operating system", System.getProperty("os.name") + " " + System.getProperty("os.version")));
		dataList.getItems().add(new DataEntry("Java", System.getProperty("java.version")));
		dataList.getItems().add(new DataEntry("JavaFX", System.getProperty("javafx.runtime.version", "")));
		dataList.getItems().add(new DataEntry("Data folder", AppPaths.getDataDirectory()));
		// IP and port are read when the page is built and are not updated while it stays open.
		dataList.getItems().add(new DataEntry("IP", DesktopUtils.getNetwork().getLocalIp()));
		dataList.getItems().add(new DataEntry("Port", String.valueOf(Pref.getInstance().getPort())));
		dataList.getItems().add(new DataEntry("Plugins", String.valueOf(AppLifecycle.getInstance().getPlugins().size())));
		Button copy = new Button(Messages.get("General_copy"));
		copy.getStyleClass().add("primaryButton");
		copy.setOnAction(new CopyDesktopDataHandler(this));
		pageBox.getChildren().add(dataList);
		pageBox.getChildren().add(copy);
	}

	/**
	 * Shared styled label that wraps long text within the page width.
	 */
	private static Label label(String text) {
		Label label = new Label(text);
		label.getStyleClass().add("StandardLabel");
		label.setWrapText(true);
		return label;
	}

	/**
	 * Horizontal row with 10px spacing and children centred vertically and aligned left.
	 */
	private static HBox row(Node... nodes) {
		HBox row = new HBox(10, nodes);
		row.setAlignment(Pos.CENTER_LEFT);
		return row;
	}
}
