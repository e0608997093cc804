/*
 * Builds the main undecorated application window and keeps it in step with the rest of the program
 * through the shared event bus. The constructor assembles a custom title bar with its own window
 * buttons and menus, seven tabs and a bottom bar with a network address selector and a connection
 * indicator, then starts the background services. Tabs are built lazily: loadTab creates a tab's
 * panes when it is selected and unloadTab disposes them, so only the tab at selectedTab holds live
 * content. The stage registers itself on the bus in setupWindow, and the handlers that change the
 * UI move their work onto the JavaFX thread with Platform.runLater. Window position and size are
 * read from the "main" preference at start and written back by saveWindowState.
 */
package app.base;

import app.apple.actions.DodgingStage;
import app.apple.actions.VoiceRegistry;
import app.apple.actions.events.PreRestartEvent;
import app.core.MainJavaFXApp;
import app.core.connection.events.DeviceDataChangedEvent;
import app.core.connection.events.UnsecureCommunicationEvent;
import app.core.connection.events.VersionPopupEvent;
import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.core.connection.multi.events.ConnectionStatesChangedEvent;
import app.core.connection.multi.events.HandshakeFinishedEvent;
import app.core.connection.multi.ui.ConnectionInfoPopup;
import app.core.dialogs.AlertHelper;
import app.core.dialogs.InfoAlert;
import app.core.events.ExitEvent;
import app.core.events.HideBusyScreenEvent;
import app.core.events.MaximizeEvent;
import app.core.events.MobileUpdateEvent;
import app.core.events.NewInstanceEvent;
import app.core.events.RestoreStageEvent;
import app.core.events.ShowBusyScreenEvent;
import app.core.fileassoc.FileAssociation;
import app.core.logging.Logger;
import app.core.model.ButtonConfig;
import app.core.model.DeepLinkEvent;
import app.core.model.GridPosition;
import app.core.model.NetworkAddress;
import app.core.model.Page;
import app.core.model.WindowSettings;
import app.core.process.ProcessChecker;
import app.core.notifications.NotificationBuilder;
import app.core.notifications.NotificationCenter;
import app.core.notifications.NotificationPopup;
import app.core.options.PageManager;
import app.core.states.StateRegistry;
import app.core.dialogs2.AppPaths;
import app.core.actions.events.controls.ControlsUpdatedEvent;
import app.core.view.RendererFactory;
import app.core.theme.ThemeManager;
import app.core.update.UpdateChecker;
import app.core.update.UpdateManager;
import app.core.version.Version;
import app.core.utilities.DailyBackupThread;
import app.core.utilities.Pref;
import app.frames.ChangelogFrame;
import app.frames.Messages;
import app.assets.AssetsInfoPanel;
import app.assets.AssetsTabPanel;
import app.gui.events.GlobalEventsInfoPane;
import app.gui.events.GlobalEventsPane;
import app.gui.events.GlobalEventsScheduler;
import app.hue.HueBridges;
import app.integrations.streaming.setup.ConfigState;
import app.obvitec.client.ObsSourceRegistry;
import app.photoshop.HueManager;
import app.gui.events.messages.DelayedStartupEvent;
import app.gui.flows.FlowTemplatesInfoPane;
import app.gui.flows.FlowTemplatesPane;
import app.help.GuidesAndHelpPane;
import app.help.HelpInfoPane;
import app.logs.LogInfoPane;
import app.logs.LogScreen;
import app.gui.pages.ControlsPane;
import app.editor.grid.PageSettingsHost;
import app.gui.pages.PremadeControlsPane;
import app.gui.settings.SettingsWindow;
import app.gui.states.StatesInfoPane;
import app.gui.states.StatesPane;
import app.twitch.ChatLookup;
import app.twitch.TwitchPubSub;
import app.services.ServiceManager;
import app.state.AppSettings;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.ImageLoader;
import app.state.Notification;
import app.state.SystemTrayHelper;
import app.state.WindowBounds;
import app.ui.tutorial.TutorialManager;
import app.ui.tutorial.TutorialStep;
import app.views.DialogContent;
import app.views.DialogHelper;
import app.views.factory.DialogFactory;
import app.image.adjust.ImageAdjustment;

import com.google.common.eventbus.Subscribe;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.openjdk.jmh.Main;

public class MainStage extends javafx.stage.Stage {
	/**
	 * Set as the constructor's first step, so handlers and dialogs created during construction can
	 * already reach the window; building a second stage replaces it.
	 */
	public static MainStage instance = null;

	/**
	 * Fallback width when the saved "main" preference has no size; it is also passed to
	 * WindowBounds.apply together with DEFAULT_HEIGHT.
	 */
	public static double DEFAULT_WIDTH = 1143;
	static double DEFAULT_HEIGHT= 670;

	/**
	 * Never assigned in this class, so both stay 0 unless code outside it sets them.
	 */
	double dragStartX = 0;
	double dragStartY = 0;
	/**
	 * Filled in createIpBar with one "address (port)" entry per local address.
	 */
	private ComboBox<String> ipSelector;
	
	private BorderPane titleBar;

	/**
	 * This initial pane is replaced in createIpBar before updateConnectionIndicator first
	 * recolours it.
	 */
	private StackPane connectionIndicator = new StackPane();
	private Label connectionLabel;

	/**
	 * Replaced by a new StackPane early in the constructor, so this initial instance never reaches
	 * the scene.
	 */
	private StackPane rootPane = new StackPane();
	private BorderPane mainPane = new BorderPane();

	/**
	 * Shared by the first-start tutorial and the busy-screen handlers; showing a new busy screen
	 * first removes the previous overlay from rootPane.
	 */
	private StackPane busyOverlay;

	/**
	 * Parsed from the "main" preference in the constructor and serialised back into it by
	 * saveWindowState.
	 */
	WindowSettings windowState;

	/**
	 * Both 15 by 15 grids are reset in setupWindow: every cell becomes false and every position
	 * (-1, -1).
	 */
	private boolean[][] cellOccupied = new boolean[15][15];
	private GridPosition[][] cells = new GridPosition[15][15];

	public AtomicBoolean initialized = new AtomicBoolean(false);

	public String statusText = "";

	private TabPane tabPane;
	/**
	 * Index of the tab whose panes are currently built, 0 to 6, matching the order of the addTab
	 * calls; starts at 0 because the constructor loads tab 0.
	 */
	int selectedTab = 0;
	/**
	 * Holds the width from just before the last non-Linux maximize in toggleMaximize.
	 */
	double restoreWidth = 100;
	/**
	 * The setter copies new items into this same list, so a reference returned by the getter stays
	 * the live list.
	 */
	private ArrayList<ImageAdjustment> networkInterfaces = new ArrayList<>();
	
	/**
	 * Order matters here: instance is set first, setupWindow registers the bus handlers and
	 * creates the data folders before any UI is built, and the tutorial is added last so its
	 * overlay sits above the finished main pane.
	 */
	public MainStage(boolean showFirstStartTutorial) {
		instance = this;
		Logger.getInstance().log("Initializing TP", "Main screen start");
		MainJavaFXApp.startTime = System.currentTimeMillis();		
		// Keeps the JavaFX runtime alive while no window is showing; the application ends only
		// through exitApplication, which calls Platform.exit and System.exit itself.
		Platform.setImplicitExit(false);
		StateRegistry.getInstance().initialize();
		// Removes the native window frame, which is why the title bar, window buttons and drag
		// handlers below are built by hand; the style must be set before the stage is shown.
		initStyle(StageStyle.UNDECORATED);

		Logger.getInstance().log("Initializing TP", "Initializing general app settings...");
		setupWindow();
		Logger.getInstance().log("Initializing TP", "Creating main window...");
		rootPane = new StackPane();

		Notification.applyStylesheets(rootPane, this);
		
		Logger.getInstance().log("Initializing TP", "Initializing fonts...");		
		AlertHelper.initFonts(this);
		
		Logger.getInstance().log("Initializing TP", "Initializing controls...");

		// textRepo becomes the title bar; its click handler receives the stage so double clicks
		// can act on the window.
		BorderPane textRepo = new BorderPane();
		textRepo.getStyleClass().add("generalTitleBar");
		
		textRepo.setStyle(ThemeManager.getInstance().getStyle());
		textRepo.setOnMouseClicked(new TitleBarDoubleClickHandler(this));
		
		// The title text is the fixed prefix plus the name of the version parsed from
		// MainJavaFXApp.version.
		Version rv = Version.parse(MainJavaFXApp.version);
		String ver = "TOUCH PORTAL - v" + rv.getName();
		Label textRepoLabel = new Label(ver);
		textRepoLabel.getStyleClass().add("generalTitleBarText");
		HBox textRepoBox = new HBox();		
		HBox lHbox = new HBox();

		Button exit = new Button();
		exit.getStyleClass().add("exitButton");
		// Each window button gets a shared style class and a platform-specific one, so the
		// stylesheet can draw them differently on macOS and on other systems.
		if (SystemTrayHelper.isMac()) {
			exit.getStyleClass().add("exitButtonMac");
		} else {
			exit.getStyleClass().add("exitButtonWin");
		}
		exit.setOnAction(new CloseToTrayHandler(this));

		Button fullsize = new Button();
		fullsize.getStyleClass().add("maxButton");		
		if (SystemTrayHelper.isMac()) {
			fullsize.getStyleClass().add("maxButtonMac");
		} else {
			fullsize.getStyleClass().add("maxButtonWin");
		}
		fullsize.setOnAction(new MaximizeButtonHandler(this));

		Button minimize = new Button();
		minimize.getStyleClass().add("minButton");
		if (SystemTrayHelper.isMac()) {
			minimize.getStyleClass().add("minButtonMac");
		} else {
			minimize.getStyleClass().add("minButtonWin");
		}
		minimize.setOnAction(new MinimizeButtonHandler(this));

		// create settings button and popup menu for the related settings
		Button settings = new Button();
		settings.getStyleClass().add("settingsButton");
		Tooltip settingsTooltip = new Tooltip(Messages.get("MainScreen.tooltip.settings"));
		settingsTooltip.setShowDelay(Duration.millis(1));
		settingsTooltip.setStyle("-fx-font-size: 12px;");
		settings.setTooltip(settingsTooltip);
		settings.setOnAction((event) -> {
			ContextMenu popupMenu = new ContextMenu();
			MenuItem menuItem = null;
			menuItem = new MenuItem();
			menuItem.setText(Messages.get("SettingsFrame.Screen_Title") + "...");
			menuItem.setOnAction((evt) -> {
				Stage s = new SettingsWindow();
				s.initOwner(this);
				s.initModality(Modality.APPLICATION_MODAL);
				s.show();
			});
			popupMenu.getItems().add(menuItem);
			popupMenu.getItems().add(new SeparatorMenuItem());

			// import icon pack
			menuItem = new MenuItem();
			menuItem.setText(Messages.get("MainFrame.MenuItem_import_icon_pack"));
			menuItem.setOnAction(new ImportIconPackHandler(this));
			popupMenu.getItems().add(menuItem);

			menuItem = new MenuItem();
			menuItem.setText(Messages.get("MainFrame.MenuItem_import_plugin"));
			menuItem.setOnAction(new ImportPluginNeedsProHandler(this));
			popupMenu.getItems().add(menuItem);

			menuItem = new MenuItem();
			menuItem.setText(Messages.get("MainFrame.MenuItem_create_backup"));
			menuItem.setOnAction(new CreateBackupHandler(this));
			popupMenu.getItems().add(menuItem);
			popupMenu.getItems().add(new SeparatorMenuItem());

			menuItem = new MenuItem();
			menuItem.setText(Messages.get("General_faq"));
			menuItem.setOnAction((evt) -> {
				DesktopUtils.openUrl("https://www.vendor.example/faq.php");
			});
			popupMenu.getItems().add(menuItem);

			menuItem = new MenuItem();
			menuItem.setText(Messages.get("GuidesAndHelp.tab_label_guides"));
			menuItem.setOnAction((evt) -> {
				DesktopUtils.openUrl("https://www.vendor.example/blog/post/tutorials/get_started.php");
			});
			popupMenu.getItems().add(menuItem);

			menuItem = new MenuItem();
			menuItem.setText("Discord");
			menuItem.setOnAction((evt) -> {
				DesktopUtils.openUrl("https://discord.gg/example");
			});
			popupMenu.getItems().add(menuItem);

			// The menu opens under the button: x adds the button's layout x, the stage x and the
			// parent box's layout x, and y is the stage top plus the button height; with the stage
			// at (200, 100), the box at 900, the button at 40 and a height of 30 it opens at
			// (1140, 130). The items added after this call are appended to the menu that is
			// already open.
			popupMenu.show(settings, settings.getLayoutX() + getX() + settings.getParent().getLayoutX(),
					getY() + settings.getHeight());

			popupMenu.getItems().add(new SeparatorMenuItem());

			//
			// check for updates
			//
			menuItem = new MenuItem();
			menuItem.setText(Messages.get("SettingsStage.button_label_check_for_update"));
			menuItem.setOnAction((evt) -> {
				// set cursor loading symbol
				this.getScene().setCursor(Cursor.WAIT);
				//
				// check for updated version
				UpdateChecker c = new UpdateChecker(
						(isUpdateAvailable, version, homepage) -> {
							this.getScene().setCursor(Cursor.DEFAULT);
							// Updated version available!
							if (isUpdateAvailable) {
								UpdateManager.reset();
								UpdateManager.setAvailableUpdate(version, homepage);
								Platform.runLater(() -> {
									InfoAlert alert = new InfoAlert("Update",
											Messages.get("SettingsStage.msg_update_available_check_criteria"));
									alert.show();
								});
							} else {// no updated version available
								Platform.runLater(() -> {
									InfoAlert alert = new InfoAlert("Update",
											Messages.get(version == null ? "SettingsStage.msg_update_check_failed" : "SettingsStage.msg_update_not_available"));
									alert.show();
								});
							}
						});
				c.start();
			});
			popupMenu.getItems().add(menuItem);

			// version history button
			menuItem = new MenuItem();
			menuItem.setText(Messages.get("SettingsFrame.version_history_button"));
			menuItem.setOnAction((ActionEvent evt) -> {
				ChangelogFrame fs = new ChangelogFrame();
				fs.initOwner(this);
				fs.initModality(Modality.APPLICATION_MODAL);
				fs.show();
			});
			popupMenu.getItems().add(menuItem);
		});
		
		// The button text is the count at construction time; the button is handed to
		// NotificationCenter further down.
		int no = NotificationCenter.getInstance().getCount();
		Button notificationButton = new Button(no + "");

		// create image view
		ImageView iv = new ImageView(ImageLoader.getInstance().load("ic_message.png", 18, 18));
		notificationButton.setGraphic(iv);
		notificationButton.setGraphicTextGap(8);
		notificationButton.getStyleClass().add("notificationButton");
		notificationButton.setOnAction((event) -> {
			// set the location of the popup window
			double width = instance.getWidth();
			double x = instance.getX();
			double y = instance.getY();

			// The popup's left edge is the stage's right edge minus the popup width minus 150, and
			// its top is 38 pixels under the stage top; with x 100 and width 1143 the left edge is
			// 1093 minus NotificationPopup.WIDTH.
			double popupX = x + width - NotificationPopup.WIDTH - 150;
			double popupY = y + 36 + 2;
			NotificationPopup popup = new NotificationPopup();
			popup.setX(popupX);
			popup.setY(popupY);
			popup.initOwner(instance);
			popup.show();
		});

		// register the button with the notification center
		NotificationCenter.getInstance().setButton(notificationButton);

		// tooltip shown when the cursor hovers over the button
		Tooltip tTip = new Tooltip(Messages.get("MainScreen.tooltip.notification_center"));
		tTip.setShowDelay(Duration.millis(1));
		tTip.setStyle("-fx-font-size: 12px;");
		notificationButton.setTooltip(tTip);

		Label notificationSpace = new Label("");
		notificationSpace.getStyleClass().add("emptyWidth20");

		Label textSpace = new Label("");
		textSpace.getStyleClass().add("emptyWidth20");

		// The developer menu exists only when the dev tools preference is on when the window is
		// built, and like the settings menu it is rebuilt on each click.
		if(Pref.getInstance().isDevToolsEnabled()){
			Button devToolsButton = new Button();
			devToolsButton.getStyleClass().add("devToolsButton");
			devToolsButton.setOnAction(event -> {
				ContextMenu triggerMenu = new ContextMenu();

				Menu events = new Menu("Trigger");
				Menu deleteData = new Menu("Clear");
				Menu docs = new Menu("Docs");
				triggerMenu.getItems().addAll(deleteData, events, docs);

				MenuItem item;
				item = new MenuItem("Banchmarks");
				item.setOnAction((e) -> {
					try {
						// Runs JMH inside this JVM ("-f 0" means no forked process) with 5
						// measurement iterations and 1 warmup iteration on the named benchmark
						// class; "-p" passes a benchmark parameter, and failures are only printed.
						Main.main(new String[] {"-f", "0", "-i", "5", "-wi", "1",  "-p", "jmh.server.port=12662", "app._benchmarks.MainBenchmark"});
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				});
				events.getItems().addAll(item);

				//Twitch
				Menu twitchEvents = new Menu("Events");
				events.getItems().addAll(twitchEvents);

				// Each item feeds one sample payload constant from TwitchPubSub into
				// ChatLookup.trigger, so event handling can be tried without a live connection.
				twitchEvents.getItems().add(createMenuItem("Twitch Subriber event 1", (e) -> {
					ChatLookup.trigger(TwitchPubSub.SAMPLE_SUB_GIFT_EVENT);
				}));
				twitchEvents.getItems().add(createMenuItem("Twitch Subriber event 2", (e) -> {
					ChatLookup.trigger(TwitchPubSub.SAMPLE_SUB_EVENT);
				}));
				twitchEvents.getItems().add(createMenuItem("Twitch Subriber event 3", (e) -> {
					ChatLookup.trigger(TwitchPubSub.SAMPLE_ANON_SUB_GIFT_EVENT);
				}));
				twitchEvents.getItems().add(createMenuItem("Twitch Subriber event 4", (e) -> {
					ChatLookup.trigger(TwitchPubSub.SAMPLE_RESUB_GIFT_EVENT);
				}));
				twitchEvents.getItems().add(createMenuItem("Twitch Subriber event 5", (e) -> {
					ChatLookup.trigger(TwitchPubSub.SAMPLE_SUB_GIFT_EVENT_2);
				}));
				twitchEvents.getItems().add(new SeparatorMenuItem());
				twitchEvents.getItems().add(createMenuItem("Twitch Channel Points (Headpats)", (e) -> {
					ChatLookup.trigger(TwitchPubSub.SAMPLE_REWARD_REDEEMED_EVENT);
				}));
				twitchEvents.getItems().add(createMenuItem("Twitch Channel Points (Chocobo Rush!)", (e) -> {
					ChatLookup.trigger(TwitchPubSub.SAMPLE_REWARD_REDEEMED_EVENT_2);
				}));
				twitchEvents.getItems().add(new SeparatorMenuItem());
				twitchEvents.getItems().add(createMenuItem("Twitch Bits (5)", (e) -> {
					ChatLookup.trigger(TwitchPubSub.SAMPLE_BITS_EVENT);
				}));
				twitchEvents.getItems().add(new SeparatorMenuItem());
				twitchEvents.getItems().add(createMenuItem("Twitch Whisper (Touch_Portal)", (e) -> {
					ChatLookup.trigger(TwitchPubSub.SAMPLE_WHISPER_EVENT);
				}));

				docs.getItems().add(createMenuItem("Generate Action Docs", (e) -> {
					AlertHelper.generateActionDocs();
				}));

				triggerMenu.show(devToolsButton, devToolsButton.getLayoutX() + getX() + devToolsButton.getParent().getLayoutX(),
						getY() + devToolsButton.getHeight());
			});
			textRepoBox.getChildren().add(devToolsButton);
		}


		textRepoBox.getChildren().add(notificationButton);
		textRepoBox.getChildren().add(settings);

		// On macOS the close and minimize buttons sit to the left of the title; elsewhere the
		// title is on the left and minimize and close follow the other buttons on the right, with
		// the maximize button added only on Windows, so Linux gets none.
		if(SystemTrayHelper.isMac()) {
			lHbox.getChildren().add(exit);
			lHbox.getChildren().add(minimize);
			lHbox.getChildren().add(notificationSpace);
			lHbox.getChildren().add(textRepoLabel);
		} else {
			lHbox.getChildren().add(textRepoLabel);
			textRepoBox.getChildren().add(minimize);
			if (SystemTrayHelper.isWindows()) {
				textRepoBox.getChildren().add(fullsize);
			}
			textRepoBox.getChildren().add(exit);
		}
		textRepo.setLeft(lHbox);
		textRepo.setRight(textRepoBox);
		this.titleBar = textRepo;
		// Pressing records the drag start and dragging moves the window; both handlers get the
		// stage because the window has no native frame to drag.
		this.titleBar.setOnMousePressed(new TitleBarDragStartHandler(this));
		this.titleBar.setOnMouseDragged(new TitleBarDragHandler(this));
		mainPane.setTop(this.titleBar);

		// Seven tabs are added in a fixed order; each selection handler passes its own index to
		// switchTab, and these indices must match the cases in loadTab and onVersionPopup.
		tabPane = new TabPane();
		addTab(tabPane, Messages.get("MainStage.title_pages"), (event) -> {
			switchTab(0);
		});
		addTab(tabPane, Messages.get("MainStage.title_global_states"), (event) -> {
			switchTab(1);
		});
		addTab(tabPane, Messages.get("MainStage.title_global_events"), (event) -> {
			switchTab(2);
		});
		addTab(tabPane, Messages.get("MainStage.title_flow_templates"), (event) -> {
			switchTab(3);
		});
		addTab(tabPane, Messages.get("MainStage.title_asset_gallery"), (event) -> {
			switchTab(4);
		});
		addTab(tabPane, Messages.get("MainStage.title_guides_and_help"), (event) -> {
			switchTab(5);
		});
		addTab(tabPane, Messages.get("MainStage.title_logs"), (event) -> {
			switchTab(6);
		});
		

		// Tab 0 is the TabPane's default selection, so no selection change would build it; it is
		// loaded here directly.
		loadTab(0);
		// The large preferred height makes the tab pane take all the height the BorderPane centre
		// offers.
		tabPane.setPrefHeight(8000);
		tabPane.getStyleClass().add("MainMenuTabPane");
		tabPane.setStyle(ThemeManager.getInstance().getStyle());

		mainPane.setCenter(tabPane);

		mainPane.setBottom(createIpBar());

		mainPane.setStyle("-fx-background-color: #1e1e1e;");

		// On macOS a system menu bar offers Open, which restores the window, and Close, which
		// posts a MaximizeEvent and then an ExitEvent that onRequestGracefullyExit turns into
		// exitApplication.
		if(SystemTrayHelper.isMac()) {
			MenuBar mBar = new MenuBar();
			Menu tpMenu = new Menu("Touch Portal");
			MenuItem open = new MenuItem("Open");
			open.setOnAction(event -> {
				restoreWindow();
			});
			tpMenu.getItems().add(open);
			MenuItem close = new MenuItem("Close");
			close.setOnAction(event -> {
				EventBusHolder.getBus().post(new MaximizeEvent());
				EventBusHolder.getBus().post(new ExitEvent());
			});
			tpMenu.getItems().add(close);
			mBar.getMenus().add(tpMenu);
			mBar.setUseSystemMenuBar(true);

			rootPane.getChildren().addAll(mBar, mainPane);
		} else {
			rootPane.getChildren().add(mainPane);
		}

		Logger.getInstance().log("Initializing TP", "Initializing main scene...");
		this.windowState = new WindowSettings(Pref.getInstance().getString("main"), DEFAULT_WIDTH, DEFAULT_HEIGHT);
		// The scene size and stage position come from the saved window settings, with
		// DEFAULT_WIDTH and DEFAULT_HEIGHT as fallback size.
		Scene mainFrame = new Scene(rootPane, windowState.getWidth(), windowState.getHeight());
		mainFrame.setFill(Color.valueOf("#1e1e1e"));
		setX(windowState.getX());
		setY(windowState.getY());
		setScene(mainFrame);

		mainFrame.setOnKeyPressed(new GlobalShortcutKeyHandler(this));
		
		// The listener receives the stage so regaining focus can refresh the window's content.
		focusedProperty().addListener(new FocusGainedRefreshListener(this));

		// Only on Linux: every scene width change queues a forced refresh of the current tab, and
		// the close request ends the application instead of just closing the window.
		if (SystemTrayHelper.isLinux()) {
			mainFrame.widthProperty().addListener((obs, old, newVal) -> {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						refreshCurrentTab(true);
					}
				});
			});

			// exit gracefully on close
			setOnCloseRequest(e -> {
				exitApplication();
			});
		}

		// On macOS a modal DodgingStage owned by this window opens at (100, 100) straight away.
		if(SystemTrayHelper.isMac()) {
			DodgingStage dodging = new DodgingStage();
			dodging.initOwner(instance);
			dodging.initModality(Modality.APPLICATION_MODAL);
			dodging.setX(100);
			dodging.setY(100);
			dodging.show();
		}

	    WindowBounds.apply(this, DEFAULT_WIDTH, DEFAULT_HEIGHT, Double.MAX_VALUE, Double.MAX_VALUE);

	    // Background work starts only after the scene is set: the events scheduler, a daily backup
	    // thread, a separate thread that calls HueBridges.initialize, and a chat reconnect; the
	    // optional integrations load only when already set up.
	    GlobalEventsScheduler.start();
	    new DailyBackupThread().start();
	    new Thread(HueBridges::initialize, "Philips Hue").start();
	    ChatLookup.reconnect();
	    if (ConfigState.isSetUp()) ConfigState.load();
	    if (ObsSourceRegistry.isSetUp()) ObsSourceRegistry.getInstance();
	    // HueManager connects through DesktopUtils.runAfter, and only when the stored Photoshop
	    // password is not blank.
	    if (!Pref.getInstance().getPhotoshopPassword().isBlank()) DesktopUtils.runAfter(0, HueManager.getInstance()::connect);

	    UpdateManager.reset();
	    UpdateManager.scheduleCheck();
	    // Five seconds after start-up a DelayedStartupEvent is posted, then any files queued
	    // through FileAssociation are imported.
	    DesktopUtils.runDelayed(5000, () -> {
	    	EventBusHolder.getBus().post(new DelayedStartupEvent());
			if (FileAssociation.getInstance().getAssociations().size() > 0) {
				FileAssociation.getInstance().importAssociatedFiles();
			}
		});

	    Logger.getInstance().log("Initializing TP", "Main Stage Initialized");

		if (showFirstStartTutorial) {

			// The overlay dims the whole window with translucent black and is handed to
			// TutorialManager as the surface for its steps.
			busyOverlay = new StackPane();
			busyOverlay.setStyle("-fx-background-color: #00000088;");
			rootPane.getChildren().add(busyOverlay);
			TutorialManager.getInstance().reset();
			TutorialStep tutorialStepInfo = new TutorialStep();

			tutorialStepInfo.setTitle(Messages.get("Tutorial.step_welcome_title"));
			tutorialStepInfo.setBody(Messages.get("Tutorial.step_welcome_body"));
			// The welcome and final steps use (-1, -1) as their position; the other steps pass
			// fixed coordinates, a direction and an offset to TutorialStep, and they run in the
			// order added.
			tutorialStepInfo.setPosition(new Point2D(-1, -1));
			TutorialManager.getInstance().addStep(tutorialStepInfo);

			tutorialStepInfo = new TutorialStep();
			tutorialStepInfo.setTitle(Messages.get("MainStage.title_pages"));
			tutorialStepInfo.setBody(Messages.get("Tutorial.step_pages_control"));
			tutorialStepInfo.setPosition(new Point2D(100, 130));
			tutorialStepInfo.setDirection(1);
			tutorialStepInfo.setOffset(10);
			TutorialManager.getInstance().addStep(tutorialStepInfo);

			tutorialStepInfo = new TutorialStep();
			tutorialStepInfo.setTitle(Messages.get("MainStage.title_pages"));
			tutorialStepInfo.setBody(Messages.get("Tutorial.step_pages_field"));
			tutorialStepInfo.setPosition(new Point2D(300, 300));
			tutorialStepInfo.setDirection(3);
			tutorialStepInfo.setOffset(11);
			TutorialManager.getInstance().addStep(tutorialStepInfo);

			tutorialStepInfo = new TutorialStep();
			tutorialStepInfo.setTitle(Messages.get("Tutorial.title_premade_buttons"));
			tutorialStepInfo.setBody(Messages.get("Tutorial.step_premade_buttons_body"));
			tutorialStepInfo.setPosition(new Point2D(550, 200));
			tutorialStepInfo.setDirection(4);
			tutorialStepInfo.setOffset(10);
			TutorialManager.getInstance().addStep(tutorialStepInfo);

			tutorialStepInfo = new TutorialStep();
			tutorialStepInfo.setTitle(Messages.get("Tutorial.title_update"));
			tutorialStepInfo.setBody(Messages.get("Tutorial.step_update_body"));
			tutorialStepInfo.setPosition(new Point2D(610, 38));
			tutorialStepInfo.setDirection(1);
			tutorialStepInfo.setOffset(12);
			TutorialManager.getInstance().addStep(tutorialStepInfo);

			tutorialStepInfo = new TutorialStep();
			tutorialStepInfo.setTitle(Messages.get("Tutorial.step_done_title"));
			tutorialStepInfo.setBody(Messages.get("Tutorial.step_done_body"));
			tutorialStepInfo.setPosition(new Point2D(-1, -1));
			TutorialManager.getInstance().addStep(tutorialStepInfo);

			TutorialManager.getInstance().start(busyOverlay);

		}
	}

	/**
	 * Repeated calls with the current index do nothing; otherwise the old tab is disposed before
	 * the new one is built, so two tabs never hold live panes at once.
	 */
	private void switchTab(int index) {
		if (selectedTab != index) {
			unloadTab(selectedTab);
			selectedTab = index;
			loadTab(selectedTab);
		}
    }

	/**
	 * Unlike switchTab, this rebuilds the current tab even though the index does not change,
	 * giving it fresh panes.
	 */
	public final void reloadCurrentTab() {
    	unloadTab(selectedTab);
    	loadTab(selectedTab);
	}

	/**
	 * A failed state reload is only logged and the tab is still built; the content BorderPane is
	 * recreated when unloadTab has cleared it; the index picks the right-hand info pane and centre
	 * pane; and the closing refresh acts on the selected tab rather than on tabIndex.
	 */
	final void loadTab(int tabIndex) {
    	try {
			StateRegistry.getInstance().reload();
		} catch (Exception ex) {
    		Logger.getInstance().log("System", "Loading tabs has issues - reloading states partly unsuccesfull", true);
		}
		// Valid indices are 0 to 6, one per tab added in the constructor.
		Tab tab = tabPane.getTabs().get(tabIndex);
		if (tab != null) { 
			BorderPane tpm = (BorderPane) tab.getContent();
			if (tpm == null) {
				tpm = new BorderPane();
				tab.setContent(tpm);
			}
			switch (tabIndex) {
					case 0:					
						PageSettingsHost editor = new PageSettingsHost(instance);
						
						// On the pages tab the editor gets either the premade controls panel or
						// the standard controls panel as its side panel, chosen by preference each
						// time the tab is built.
						if(Pref.getInstance().usePremadeControls()) {
							// load premade grid
							PremadeControlsPane btp = new PremadeControlsPane();
							editor.setSidePanel(btp);
							tpm.setRight(btp);
						} else {
							ControlsPane btp = new ControlsPane();
							editor.setSidePanel(btp);
							tpm.setRight(btp);
						}						
						tpm.setCenter(editor);
						break;
					case 1:
						tpm.setRight(new StatesInfoPane());
						tpm.setCenter(new StatesPane());
						break;
					case 2:
						tpm.setRight(new GlobalEventsInfoPane());
						tpm.setCenter(new GlobalEventsPane());
						break;
					case 3:
						tpm.setRight(new FlowTemplatesInfoPane());
						tpm.setCenter(new FlowTemplatesPane());
						break;
					case 4:
						tpm.setRight(new AssetsInfoPanel());
						tpm.setCenter(new AssetsTabPanel());
						break;
					case 5:
						tpm.setRight(new HelpInfoPane());
						tpm.setCenter(new GuidesAndHelpPane());
						break;
					case 6:
						tpm.setRight(new LogInfoPane());
						tpm.setCenter(new LogScreen());
						break;
			}
		}

		refreshCurrentTab(false);
	}

	/**
	 * The centre pane is cast to BasePane and disposed, then the tab content is set to null so the
	 * next loadTab builds a new BorderPane; resources are released even when nothing was loaded.
	 */
	final void unloadTab(int tabIndex) {
		Tab tab = tabPane.getTabs().get(tabIndex);
		if (tab != null) {
			BorderPane tpm = (BorderPane) tab.getContent();
			if (tpm != null) {
				BasePane center = (BasePane) tpm.getCenter();
				if (center != null) {
					center.dispose();
				}

				tab.setContent(null);
			}
		}

		DesktopUtils.releaseResources();
	}


	/**
	 * Creates a non-closable tab whose content is a BorderPane styled with the theme, and returns
	 * that pane.
	 */
	private static BorderPane addTab(TabPane tabRepo, String name, EventHandler<Event> quest) {
		Tab questList = new Tab(name);
		questList.setClosable(false);
		questList.setOnSelectionChanged(quest);
		tabRepo.getTabs().add(questList);

		BorderPane tpm = new BorderPane();
		tpm.getStyleClass().add("MainMenuTabPaneContent");
		tpm.setStyle(ThemeManager.getInstance().getStyle());
		questList.setContent(tpm);

		return tpm;
	}

	private HBox createIpBar() {
		HBox ipBar = new HBox();
		ipBar.getStyleClass().add("ipContainer");
		ipBar.setStyle(ThemeManager.getInstance().getStyle());
		
		ArrayList<String> ipList = new ArrayList<>();

		Logger.getInstance().log("Initializing TP", "Get local ips...");
		ArrayList<NetworkAddress> addresses = DesktopUtils.getLocalAddresses();
		ipSelector = new ComboBox<String>();
		ipBar.getChildren().add(ipSelector);
		ipSelector.getStyleClass().add("StandardComboBox");
		Notification.setControlWidth(ipSelector, 250);

		for (NetworkAddress ip : addresses) {
			ipSelector.getItems().add(ip.toString() + " (" + Pref.getInstance().getPort() + ")");
		}

		Logger.getInstance().log("Initializing TP", "Loading last connection value...");
		NetworkAddress ipe = DesktopUtils.getSelectedAddress();
		String ipD = "Something went wrong...";
		if (ipe != null) {
			ipD = ipe.toString();
		}

		// The value is set before the listener is attached, so this first selection does not store
		// settings or post a ProcessChecker.
		ipSelector.setValue(ipD + " (" + Pref.getInstance().getPort() + ")");

		Logger.getInstance().log("Initializing TP", "Setup selection model...");
		// Only a changed value whose text NetworkAddress.parse accepts is stored as the used
		// interface; it also sets the connection type to WIFI and posts a ProcessChecker carrying
		// the full entry text, port suffix included.
		ipSelector.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue.equalsIgnoreCase(oldValue)) {
				String swValue = newValue;
				NetworkAddress newIp;
				if ((newIp = NetworkAddress.parse(newValue)) != null) {
					AppSettings.getInstance().put("usedNetworkInterface", newIp.toString());
					String forWrapping = swValue;
					Pref.getInstance().setConnectionType("WIFI");

					EventBusHolder.getBus().post(new ProcessChecker(forWrapping));
				}
			}
		});

		////////
		// BOTTOM PART OF THE GUI
		////////

		Logger.getInstance().log("Initializing TP", "Creating simple controls...");

		HBox.setMargin(ipSelector, new Insets(5, 0, 0, 5));
		
		HBox connectionBar = new HBox();
		HBox.setHgrow(connectionBar, Priority.ALWAYS);
		connectionBar.setAlignment(Pos.CENTER_RIGHT);
		
		HBox indicatorBar = new HBox();
		indicatorBar.setAlignment(Pos.CENTER);
		indicatorBar.setPadding(new Insets(0, 0, 0, 0));
		HBox.setMargin(indicatorBar, new Insets(6, 10, 6, 0));
		connectionLabel = new Label("");
		connectionLabel.getStyleClass().add("whiteLabel");
		indicatorBar.getChildren().add(connectionLabel);
		connectionIndicator = new StackPane();
		Notification.setPaneHeight(connectionIndicator, 16);
		Notification.setPaneWidth(connectionIndicator, 16);
		connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
		indicatorBar.getChildren().add(connectionIndicator);
		HBox.setMargin(connectionIndicator, new Insets(0, 0, 0, 10));

		//Hover event
		indicatorBar.setOnMouseEntered(evt -> {
			if(ipPopup != null){
				ipPopup.close();
			}
			Point2D sceneCoords = indicatorBar.localToScreen(0, 0);
			ipPopup = new ConnectionInfoPopup(sceneCoords);
			ipPopup.setX(sceneCoords.getX()-(ipPopup.getPopupWidth()-indicatorBar.getWidth())+10);
			ipPopup.setY(sceneCoords.getY()-(ipPopup.getPopupHeight())-6);
			ipPopup.show();
		});

		// Leaving the indicator closes the popup and clears the field, so the next hover builds a
		// new one.
		indicatorBar.setOnMouseExited(evt -> {
			if(ipPopup != null){
				ipPopup.close();
				ipPopup = null;
			}
		});

		connectionBar.getChildren().add(indicatorBar);
		ipBar.getChildren().add(connectionBar);
		
		Logger.getInstance().log("Initializing TP", "Update connection indicator...");
		this.updateConnectionIndicator();

		Logger.getInstance().log("Initializing TP", "Done loading main screen...");
		return ipBar;
	}

	/**
	 * Holds the hover popup while the pointer is over the indicator; null otherwise.
	 */
	private ConnectionInfoPopup ipPopup = null;

	/**
	 * Clears the indicator and adds a lock icon if the preference is locked, then counts
	 * connections: a connected one of type 3 counts as full, any other connected one as partial.
	 * Any connected device turns the dot green with a label for that mix (2 full and 1 partial
	 * give the combined message with "2" and "1"); no connected device, or no connection at all,
	 * turns it red.
	 */
	private void updateConnectionIndicator() {
    	connectionIndicator.getChildren().clear();
    	if (Pref.getInstance().isLocked()) {
    		Image lockedIcon = ImageLoader.getInstance().load("locked10px.png");
    		ImageView lockedIconView = new ImageView(lockedIcon);
    		connectionIndicator.getChildren().add(lockedIconView);
		}
    	if(ConnectionManager.getInstance().getConnections().size() >0){
			int fullyConnected = 0;
			int partConnected = 0;
			for (ClientConnection conn : ConnectionManager.getInstance().getConnections()) {
				if (conn.getType() == 3 &&
						conn.isConnected()) {
					fullyConnected += 1;
				} else if (conn.isConnected()) {
					partConnected += 1;
				}
			}
			String labelText = "";
			if (fullyConnected > 0 && partConnected > 0) {
				labelText = Messages.get("MultiConnection.label_amount_connected_devices_and_partial", new StringBuilder(String.valueOf(fullyConnected)).toString(), new StringBuilder(String.valueOf(partConnected)).toString());
				connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
			} else if (fullyConnected > 0) {
				labelText = Messages.get("MultiConnection.label_amount_connected_devices", new StringBuilder(String.valueOf(fullyConnected)).toString());
				connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
			} else if (partConnected > 0) {
				labelText = Messages.get("MultiConnection.label_amount_partial_connected_devices", new StringBuilder(String.valueOf(partConnected)).toString());
				connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
			} else {
				labelText = Messages.get("MainStage.connection_label_device_not_connected");
				connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
			}

			connectionLabel.setText(labelText);
		} else {
			connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
			connectionLabel.setText(Messages.get("MainStage.connection_label_device_not_connected"));
		}
	}

	/**
	 * The page editor reloads and passes the force flag; other panes get a plain refresh. When the
	 * selected tab has no content yet, tab 0 is selected instead.
	 */
	public final void refreshCurrentTab(boolean force) {
    	BasePane content = getCurrentTabContent();
    	if (content != null) {
			if (content instanceof PageSettingsHost) {
				((PageSettingsHost)content).reload(force);
			} else {
				content.refresh();
			}
		} else {
    		//tabs were not loaded yet, select the first one
			tabPane.getSelectionModel().select(0);
		}
	}

	/**
	 * Sends the new button config to the editor only when the selected tab's centre is the page
	 * editor; otherwise the call does nothing.
	 */
	public final void updateCell(int editLocationX, int editLocationY, ButtonConfig b) {
		Tab t = tabPane.getSelectionModel().getSelectedItem();
		Node content = t.getContent();
		if (content != null) {
			BorderPane tpm = (BorderPane) content;
			Node n = tpm.getCenter();
			if (n != null && n instanceof PageSettingsHost) {
				PageSettingsHost ui = (PageSettingsHost) n;
				ui.updateButton(editLocationX, editLocationY, b);
			}
		}
	}

	/**
	 * Called once from the constructor before any UI exists: it resets the grid arrays, registers
	 * this stage on the event bus, creates the data folders, sets the title and icon, adds the
	 * tray icon on its own thread and sets up rendering; voice support starts on macOS only.
	 */
	private void setupWindow() {		
		for (int i = 0; i < cellOccupied.length; ++i) {
			for (int n = 0; n < cellOccupied[i].length; ++n) {
				cellOccupied[i][n] = false;
				cells[i][n] = new GridPosition(-1, -1);
			}
		}
		
		// From here on every @Subscribe method of this stage receives bus events.
		EventBusHolder.getBus().register(this);
		// setup default application paths
		(new File(AppPaths.getRootDir())).mkdirs();
		(new File(AppPaths.getPagesDir())).mkdirs();
		(new File(AppPaths.getIconsDir())).mkdirs();
		(new File(AppPaths.getPluginsDir())).mkdirs();
		AppPaths.prepareBackupDir();
		(new File(AppPaths.getLogsDir())).mkdirs();
		(new File(AppPaths.getBackupsDir())).mkdirs();
		(new File(AppPaths.getTempDir())).mkdirs();
		(new File(AppPaths.getSubDir("lightroom"))).mkdirs();

		this.setTitle("Touch Portal");
		this.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));
		new Thread(new AddTrayIconRunnable(this)).start();

		RendererFactory.init();

		if(SystemTrayHelper.isMac()) {
			VoiceRegistry.getInstance().initialize();
		}
	}

	/**
	 * Any part of the program can request a full shutdown by posting an ExitEvent.
	 */
	@Subscribe
	public void onRequestGracefullyExit(ExitEvent evt) {
		exitApplication();
	}

	@Subscribe
	public void onRestoreFailed(NewInstanceEvent evt) {
		AlertHelper.showError("The port that has been set for communication is already in use by a different application. " +
		"Please use a different port for Touch Portal in the settings. " +
		"Communication is not possible at this moment because the port is already in use.");
	}

	/**
	 * Restoring is queued on the JavaFX thread by restoreWindow, so it can be requested from any
	 * thread.
	 */
	@Subscribe
	public void onRestoreStage(RestoreStageEvent evt) {
		restoreWindow();
	}

	/**
	 * Any current overlay is removed first, then a new one covers the window with a translucent
	 * layer, a progress spinner and the event's message pushed 80 pixels down beneath the spinner.
	 */
	@Subscribe
	public void onShowBusyScreenMsg(ShowBusyScreenEvent evt) {
		Platform.runLater(() -> {
			if (busyOverlay != null) {
				rootPane.getChildren().remove(busyOverlay);
			}
			busyOverlay = new StackPane();
			busyOverlay.setStyle("-fx-background-color: #00000088;");
			rootPane.getChildren().add(busyOverlay);

			ProgressIndicator pi = new ProgressIndicator();
			busyOverlay.getChildren().add(pi);
			Label caption = new Label(evt.getMessage());
			caption.setPadding(new Insets(80, 0, 0, 0));
			caption.setStyle("-fx-text-fill: white;");
			busyOverlay.getChildren().add(caption);
		});
	}

	/**
	 * Hides and removes the overlay; the field keeps pointing at it, and removing it again later
	 * has no effect.
	 */
	@Subscribe
	public void onHideBusyScreenMsg(HideBusyScreenEvent evt) {
		Platform.runLater(() -> {
			if (busyOverlay != null) {
				busyOverlay.getChildren().clear();
				busyOverlay.setMouseTransparent(true);
				busyOverlay.setVisible(false);
				busyOverlay.setManaged(true);
				rootPane.getChildren().remove(busyOverlay);
			}
		});
	}

	/**
	 * Runs on the JavaFX thread: on macOS a PreRestartEvent goes out first, services are stopped
	 * and shut down, and on Windows the services process is force-killed with taskkill and waited
	 * for; every failure there is only logged, so Platform.exit and System.exit(0) always follow.
	 */
	private static void exitApplication() {
		Platform.runLater(() -> {
			if (SystemTrayHelper.isMac()) {
				EventBusHolder.getBus().post(new PreRestartEvent());
			}

			ServiceManager.getInstance().stopServices();
			ServiceManager.getInstance().shutdown();

			// on Windows force the services process to stop
			if (SystemTrayHelper.isWindows()) {
				String cmd1 = "taskkill";
				ProcessBuilder proc = new ProcessBuilder(cmd1, "/F", "/IM", "touchportalservices.exe");
				try {
					Process itm = proc.start();
					itm.waitFor();
				} catch (IOException e1) {
					Logger.getInstance().error("Services", "Could not force the services to stop: " + e1.getMessage());
				} catch (InterruptedException e1) {
					Logger.getInstance().error("Services", "Could not wait for services closing: " + e1.getMessage());
				} catch (Exception e1) {
					Logger.getInstance().error("Services", "Closing services failed: " + e1.getMessage());
				}
			}

			Platform.exit();
			System.exit(0);
		});
	}

	/**
	 * Logs the request and queues the restore on the JavaFX thread, so callers off that thread can
	 * use it.
	 */
	private void restoreWindow() {		
		Logger.getInstance().log("System", "Restoring Touch Portal window", true);

		Platform.runLater(new RestoreWindowRunnable(this));
	}
	
	/**
	 * This handler and the two below do the same work: recolour the connection indicator and
	 * force-refresh the current tab, queued on the JavaFX thread.
	 */
	@Subscribe
	public void onConnectedDeviceDataHasChangedEvent(DeviceDataChangedEvent evt) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				updateConnectionIndicator();
				refreshCurrentTab(true);
			}
		});
	}

	@Subscribe
	public void onMultiConnectionDeviceHandschakeFinished(HandshakeFinishedEvent evt) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				updateConnectionIndicator();
				refreshCurrentTab(true);
			}
		});
	}
	
	@Subscribe
	public void onConnectionStatesChangedMsg(ConnectionStatesChangedEvent evt) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				updateConnectionIndicator();
				refreshCurrentTab(true);
			}
		});
	}

	/**
	 * Stores the maximized flag, size and position (position cut to whole pixels) in windowState
	 * and writes it to the "main" preference that the constructor reads at the next start.
	 */
	public final void saveWindowState() {
		// save window state
		windowState.put("isMax", isMaximized());
		windowState.put("w", getWidth());
		windowState.put("h", getHeight());
		windowState.put("l", (int) getX());
		windowState.put("t", (int) getY());
		Pref.getInstance().putString("main", windowState.toString());
	}

	/**
	 * Opens the named page only when the selected tab shows the page editor; on any other tab the
	 * call does nothing.
	 */
	public final void setEditorText(String value) {
		BasePane selectedTab = getCurrentTabContent();
		if (selectedTab != null && selectedTab instanceof PageSettingsHost) {
			PageSettingsHost ee = (PageSettingsHost) selectedTab;
			ee.openPage(value);
		}
	}

	private static MenuItem createMenuItem(String title, EventHandler<ActionEvent> onAction) {
    	MenuItem i = new MenuItem(title);
    	i.setOnAction(onAction);
    	return i;
	}

	/**
	 * On Linux only the native maximized flag is toggled, and the method returns before
	 * refreshing. Elsewhere maximizing records restoreWidth, picks the first screen intersecting
	 * the window and fills that screen's visual bounds, which leave out taskbars, before setting
	 * the flag; then the current tab refreshes.
	 */
	final void toggleMaximize() {
		if (SystemTrayHelper.isLinux()) {
			if (isMaximized()) {
				setMaximized(false);
			} else {
				setMaximized(true);
			}
			return;
		} else {
			if (isMaximized()) {
				setMaximized(false);
			} else {
				restoreWidth = getWidth();
				Rectangle2D mainScreenBounds =
						new Rectangle2D(getX(), getY(), getWidth(), getHeight());
				Screen screen = Screen.getScreensForRectangle(mainScreenBounds).get(0);
				Rectangle2D bounds = screen.getVisualBounds();
				setX(bounds.getMinX());
				setY(bounds.getMinY());
				setWidth(bounds.getWidth());
				setHeight(bounds.getHeight());
				setMaximized(true);
			}
		}
		refreshCurrentTab(false);
	}

	/**
	 * Returns the selected tab's centre pane, or null when the tab is unloaded or has no centre
	 * yet.
	 */
	final BasePane getCurrentTabContent() {
		Tab selectedTab = tabPane.getSelectionModel().getSelectedItem();
		BorderPane pane = (BorderPane) selectedTab.getContent();
    	if (pane != null && pane.getCenter() != null) {
			return (BasePane) pane.getCenter();
		}
		return null;
	}

	/**
	 * Only when AppPaths.blockDevice returns true does the user hear of it: Windows shows a tray
	 * balloon through the first tray icon, and a pinned unread notification is added whose id
	 * joins the code and the device name and whose allow action carries both with a timeout of 60.
	 */
	@Subscribe
	public void onUnsecureCommunicationEvent(UnsecureCommunicationEvent evt) {
		final String code = evt.getCode();
		final String name = evt.getDeviceName();

		Platform.runLater(() -> {
			if(AppPaths.blockDevice(name, code)) {
				if (SystemTrayHelper.isWindows()) {
					SystemTray.getSystemTray().getTrayIcons()[0]
							.displayMessage("Touch Portal", "Blocked connection from device '" + evt.getDeviceName() + "' with code " + evt.getCode() + ". Click to open Touch Portal.", TrayIcon.MessageType.INFO);
				}
				Date n = new Date();
				Notification no = new Notification();
				no.setId("SECURE_CODE_" + code + name);
				no.setTitle(Messages.get("SecureConnection.title"));
				// Missing values fall back to "Device" and "Unknown Code" in the message only; the
				// id still joins the raw values.
				no.setMessage(Messages.get("SecureConnection.message", name != null ? name : "Device", code != null ? code : "Unknown Code"));
				no.setDateCreated(n);
				no.setLevel(2);
				no.setRead(false);
				no.setPinnedToTop(true);
				NotificationBuilder nb = new NotificationBuilder();
				nb.setId("1");
				nb.setLabel(Messages.get("Generic_allow"));
				nb.setTimeout(60);
				nb.setData(code, name);
				nb.setDismiss(true);
				no.addAction(nb.build());
				NotificationCenter.getInstance().add(no);
			}
		});
	}

	/**
	 * The USB hint is shown when no USB connection exists and is passed to the selected tab's
	 * right pane; tabs 5 and 6 have no case, and an empty right pane is skipped through Optional.
	 */
	@Subscribe
	public void onVersionPopup(VersionPopupEvent evt){
		Platform.runLater(() -> {
			boolean showUsbAlert = !ConnectionManager.getInstance().hasUsbConnection();

			int selectedTab = tabPane.getSelectionModel().getSelectedIndex();
			// check which tab is opened, check if content is not null
			BorderPane content = (BorderPane) tabPane.getSelectionModel().getSelectedItem().getContent();
			if (content != null) {
				switch (selectedTab) {
					case 0 -> {
						if(Pref.getInstance().usePremadeControls()){
							Optional.ofNullable((PremadeControlsPane)content.getRight())
								.ifPresent(c -> Platform.runLater(() -> {
									c.setUsbAlertVisible(showUsbAlert);
									c.refresh();
								}));

						} else {
							Optional.ofNullable((ControlsPane) content.getRight())
								.ifPresent(c -> c.setUsbAlertVisible(showUsbAlert));
						}
					}
					case 1 -> Optional.ofNullable((StatesInfoPane) content.getRight())
							.ifPresent(c -> c.setUsbAlertVisible(showUsbAlert));
					case 2 -> Optional.ofNullable((GlobalEventsInfoPane) content.getRight())
							.ifPresent(c -> c.setUsbAlertVisible(showUsbAlert));
					case 3 -> Optional.ofNullable((FlowTemplatesInfoPane) content.getRight())
							.ifPresent(c -> c.setUsbAlertVisible(showUsbAlert));
					case 4 -> Optional.ofNullable((AssetsInfoPanel) content.getRight())
							.ifPresent(c -> c.setUsbAlertVisible(showUsbAlert));
				}
			}
		});
	}

	/**
	 * The id includes Date.getDay(), the day of the week 0 to 6, so repeats on the same weekday
	 * share one id.
	 */
	@Subscribe
	public void onShowMessageNeedMobileUpdateEvent(MobileUpdateEvent evt) {
		Date n = new Date();
		Notification no = new Notification();
		no.setId("MOBILE_VERSION_DEPRECATED_" + n.getDay());
		no.setTitle("Old not supported version detected");
		no.setMessage("The device ( " + evt.getConnection().getDeviceName()
				+ " ) you have connected runs on an old version of Touch Portal. Please update the mobile app to have full functionality. If you do not update you may experience issues while using Touch Portal.");
		no.setDateCreated(n);
		no.setLevel(2);
		no.setRead(false);
		no.setPinnedToTop(true);
		NotificationCenter.getInstance().add(no);
	}

	/**
	 * Type 1001 opens the page in the editor, then: with three or more pages and feature 801
	 * missing, or with a 4 by 2 page, the multiple-pages dialog shows only if there are more than
	 * two pages; in every other case the grid-size dialog shows. A single 5 by 3 page gets the
	 * grid-size dialog, a single 4 by 2 page gets none.
	 */
	@Subscribe
	public void onDeepLink(DeepLinkEvent evt) {
		if (evt.getType() == 1001) {
			Platform.runLater(() -> {
				switchTab(0);
				setEditorText(evt.getPage());
				Page p = PageManager.getInstance().getPage(evt.getPage());
				if ((PageManager.getInstance().getPageCount() >= 3 && !DialogHelper.hasFeature(1, 801))
						|| (p.getColumns() == 4 && p.getRows() == 2)) {

					if (PageManager.getInstance().getPageCount() > 2) {
						DialogContent dc = DialogFactory.create(801);
						dc.message = Messages.get("ProUpgrade.msg_multiple_pages_needs_pro");
						DialogHelper.show(3, dc, false, false);
					}

				} else {
					DialogContent dc = DialogFactory.create(802);
					dc.message = Messages.get("ProUpgrade.msg_change_grid_size_needs_pro");
					DialogHelper.show(3, dc, false, false);
				}
			});
		} else if (evt.getType() == 1002) {
			Platform.runLater(() -> {
				switchTab(0);
				BasePane selectedTab = getCurrentTabContent();
				if (selectedTab != null && selectedTab instanceof PageSettingsHost) {
					PageSettingsHost ee = (PageSettingsHost) selectedTab;
					ee.openPage(evt.getPage());
					ee.selectButton(evt.getPosition().x, evt.getPosition().y);
				}
			});
		}
	}

	/**
	 * Returns the live list itself, not a copy.
	 */
	public final java.util.ArrayList<ImageAdjustment> getImageAdjustments(){
		return this.networkInterfaces;
	}

	/**
	 * Clears and refills the existing list, so earlier references see the new items.
	 */
	public final void setImageAdjustments(java.util.ArrayList<ImageAdjustment> imageAdjustments) {
		this.networkInterfaces.clear();
		this.networkInterfaces.addAll(imageAdjustments);
	}

	/**
	 * Does nothing unless premade controls are enabled and the selected tab's right pane is the
	 * premade panel, which then reloads its icons.
	 */
	@Subscribe
	public void onPremadeControlsIconReceivedMsg(ControlsUpdatedEvent msg) {
		if(!Pref.getInstance().usePremadeControls()) return;

		Tab mainTab = tabPane.getSelectionModel().getSelectedItem();
		Node content = mainTab.getContent();
		if (content != null) {
			BorderPane tpm = (BorderPane) content;
			Node n = tpm.getRight();
			if (n != null && n instanceof PremadeControlsPane) {
				PremadeControlsPane ctpgb = (PremadeControlsPane) n;
				ctpgb.reloadIcons();
			}
		}
	}
}
