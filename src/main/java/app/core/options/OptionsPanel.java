/*
 * Builds a fixed-width side panel of tabs that shows one Page's settings and reports each user
 * edit to an OptionsCallback. The tabs are grid, background, navigation (Windows and Mac only) and
 * graphic upgrades. loadSettings fills the controls from the Page, both in the constructor and in
 * setPage, while the updating flag is set, so the change listeners stay silent during these
 * programmatic writes. When the flag is clear, the listeners forward new values to the callback.
 * The background change action first goes through a dialog and a file chooser, and the processes
 * button opens a single ProcessWindow instead of calling back. Choosing a tab runs selectPage,
 * which swaps the tab icons and sets the panel height for that tab, then reports the height
 * through resizePanel.
 */
package app.core.options;

import app.base.MainStage;
import app.core.controls.ControlFactory;
import app.core.editor.NumberSpinner;
import app.core.editor.ToggleSwitch;
import app.core.model.Page;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.editor.grid.PageSettingsHost;
import app.editor.grid.events.PanelEvent;
import app.editor.grid.navigation.processes.ProcessWindow;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.ImageLoader;
import app.state.Notification;
import app.state.SystemTrayHelper;
import app.views.DialogContent;
import app.views.DialogHelper;
import app.views.PageView;
import app.views.PageViewFactory;
import app.views.factory.DialogFactory;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * The tab pane is the only child of this box, and its height and the box's height are always set
 * together through Notification.
 */
public final class OptionsPanel extends VBox {

   private TabPane optionsTabs;

   private VBox backgroundBox, navigationBox, upgradesBox, gridBox, upgradeDetailsBox;

   private ScrollPane upgradesScroll;

   private Tab gridTab, backgroundTab, navigationTab, upgradesTab;

   private ToggleSwitch growButtonsToggle, groupButtonsToggle, blockNavigationToggle;

   private ComboBox<String> navigationCombo, upgradeCombo;

   private NumberSpinner fieldMarginSlider, buttonSpaceSlider, gridWidthSlider, gridHeightSlider;

   private ColorPicker backgroundColorPicker;

   private ImageView gridIcon = new ImageView(ImageLoader.getInstance().loadImage("ic_option_grid.png", 16, 16)), gridIconDark =
      new ImageView(ImageLoader.getInstance().loadImage("ic_option_grid_dark.png", 16, 16)), backgroundIcon = new ImageView(ImageLoader.getInstance()
      .loadImage("ic_option_bg.png", 16, 16)), backgroundIconDark = new ImageView(ImageLoader.getInstance().loadImage("ic_option_bg_dark.png", 16, 16)),
      navigationIcon = new ImageView(ImageLoader.getInstance().loadImage("ic_option_nav.png", 16, 16)), navigationIconDark =
         new ImageView(ImageLoader.getInstance().loadImage("ic_option_nav_dark.png", 16, 16)), upgradesIcon =
         new ImageView(ImageLoader.getInstance().loadImage("ic_option_gu.png", 16, 16)), upgradesIconDark =
         new ImageView(ImageLoader.getInstance().loadImage("ic_option_gu_dark.png", 16, 16));

   /**
    * Tab index last set by a tab handler: 0 grid, 1 background, 2 navigation, 3 upgrades. The
    * upgrade combo resizes the panel only while this is 3.
    */
   private int currentPage = 0;

   /**
    * Every listener checks this for null before calling it, so the panel works without a callback.
    */
   OptionsCallback listener = null;

   /**
    * While this is null, loadSettings returns at once and the controls keep their construction
    * defaults.
    */
   private Page settings = null;
   private PageSettingsHost upgradeManager;
   private Stage ownerStage = null;

   /**
    * Base for child widths, e.g. toggles get 260 - 25 = 235 pixels and the navigation combo 260 -
    * 35 = 225.
    */
   private int panelWidth = 260;

	TextField activationField;

	/**
	 * True while the panel writes values into its own controls. Every listener tests it, so those
	 * writes are not reported back as user edits.
	 */
	AtomicBoolean updating = new AtomicBoolean(false);

   /**
    * Options panel constructor.
    * 
    * @param settings PageSettings object from Main Stage.
    */
   public OptionsPanel(Page settings, int width, OptionsCallback callback, PageSettingsHost manager,
      Stage owner) {
      super();
      this.listener = callback;
      this.settings = settings;
      // The width argument is not read; the panel is always 260 pixels wide, matching the fixed
      // sizes set just below.
      this.panelWidth = 260; // Fixed width.
      this.upgradeManager = manager;
      this.ownerStage = owner;

      // Add highlight effect:
      getStyleClass().add("panel");
      setStyle(ThemeManager.getInstance().getPanelStyle());

      // Set fixed width:
      setPrefWidth(260);
      setMaxWidth(260);
      setMinWidth(260);

      // Held true through the whole build and the final loadSettings call, so nothing reaches the
      // callback until the panel is complete; it is cleared at the end of the constructor.
      updating.set(true);
      // Add tab pane on the top:
      optionsTabs = new TabPane();
      if (SystemTrayHelper.isLinux()) {
         optionsTabs.getStyleClass().add("OptionsTabPaneMac");
      } else {
         optionsTabs.getStyleClass().add("OptionsTabPane");
      }
      optionsTabs.setStyle(ThemeManager.getInstance().getPanelStyle());

      // Add grid tab:
      gridTab = createTab(optionsTabs, gridIcon, Messages.getString("TouchObjectFrame.Label_grid_settings"), e -> {
         currentPage = 0;
         selectPage(0);
      });
      gridBox = new VBox(10); // Set spacing.
      gridBox.setPadding(new Insets(10, 0, 20, 0));

      // Add grid label:
      Label gridLabel = new Label(Messages.getString("TouchObjectFrame.Label_grid_settings"));
      gridLabel.getStyleClass().add("panelSubTitle");
      gridLabel.setStyle(ThemeManager.getInstance().getPanelStyle());
      gridBox.getChildren().add(gridLabel);

      // Sliders for grid:
      HBox gridSliders = new HBox();
      gridSliders.setSpacing(10);
      Label leftSpacer = new Label("");
      Notification.setControlWidth(leftSpacer, 0);
      Label xLabel = new Label("x");
      xLabel.getStyleClass().add("whiteLabel");
      xLabel.setAlignment(Pos.CENTER);
      xLabel.setPrefWidth(51);
      HBox.setMargin(xLabel, new Insets(4, 0, 0, 0));

      gridWidthSlider = new NumberSpinner(1, 15, 1, 4);
      gridWidthSlider.setValueListener((newValue, oldValue) -> {
         if (listener != null && !updating.get()) {
            // The spinner gives new before old; setGridSize swaps them into onColumnsChanged(old,
            // new, columns, rows), and both spinners are handed over.
            listener.setGridSize((int) newValue, (int) oldValue, gridWidthSlider, gridHeightSlider);
         }
      });
      gridWidthSlider.setColors(ThemeManager.getInstance().getColors().getPrimaryColor(), ThemeManager.getInstance().getColors().getSecondaryColor());
      gridHeightSlider = new NumberSpinner(1, 15, 1, 2);
      gridHeightSlider.setValueListener((newValue, oldValue) -> {
         if (listener != null && !updating.get()) {
            // Routed through setGridSpacing, which the callback interface sends to onRowsChanged,
            // not to any spacing handler.
            listener.setGridSpacing((int) newValue, (int) oldValue, gridWidthSlider, gridHeightSlider);
         }
      });
      gridHeightSlider.setColors(ThemeManager.getInstance().getColors().getPrimaryColor(), ThemeManager.getInstance().getColors().getSecondaryColor());

      gridSliders.getChildren().addAll(leftSpacer, gridWidthSlider, xLabel, gridHeightSlider);
      VBox.setMargin(gridSliders, new Insets(10, 0, 30, 0));
      gridBox.getChildren().add(gridSliders);

      // Grow buttons option:
      growButtonsToggle = ControlFactory.createToggle(
         gridBox, panelWidth - 25, Messages.getString("MainStage.page_settings_grow_buttons"), e -> {
            // setGrowButtons forwards the toggle state to onStretchChanged; the group toggle below
            // goes through setGroupButtons to onCenterChanged.
            if (listener != null && !updating.get()) {
               listener.setGrowButtons(e);
            }
         });

      // Group buttons option:
      groupButtonsToggle = ControlFactory.createToggle(
         gridBox, panelWidth - 25, Messages.getString("MainStage.page_settings_group_buttons"), e -> {
            if (listener != null && !updating.get()) {
               listener.setGroupButtons(e);
            }
         });

      // Add field margin slider:
      fieldMarginSlider = ControlFactory.createSpinner(
         gridBox, Messages.getString("MainStage.Label_field_margin"), panelWidth - 25, 0, 20, 1, 0, 1,
            (value, ignored) -> {
               if (listener != null && !updating.get()) {
                  // The second spinner value is ignored; only the new margin goes on, via
                  // setFieldMargin, to onSpacingChanged.
                  listener.setFieldMargin((int) value);
               }
            });
      fieldMarginSlider.setColors(ThemeManager.getInstance().getColors().getPrimaryColor(), ThemeManager.getInstance().getColors().getSecondaryColor());

      // Add button space slider:
      buttonSpaceSlider = ControlFactory.createSpinner(
         gridBox, Messages.getString("MainStage.Label_button_space"), panelWidth - 25, 0, 120, 1, 1, 4, (value, ignored) -> {
            if (listener != null && !updating.get()) {
               // The spinner itself goes along with the value; setButtonSpace hands both to
               // onScaleChanged.
               listener.setButtonSpace((int) value, buttonSpaceSlider);
            }
         });
      buttonSpaceSlider.setColors(ThemeManager.getInstance().getColors().getPrimaryColor(), ThemeManager.getInstance().getColors().getSecondaryColor());
      gridTab.setContent(gridBox);

      // Add background tab:
      backgroundTab =
         createTab(optionsTabs, backgroundIconDark, Messages.getString("TouchObjectFrame.Label_background_settings"), e -> {
            currentPage = 1;
            selectPage(1);
         });
      backgroundBox = new VBox();
      ObservableList<Node> backgroundContainer = backgroundBox.getChildren();
      VBox backgroundList = new VBox(10); // Set spacing.
      backgroundList.setPadding(new Insets(10, 0, 20, 0));

      // Add background label:
      Label backgroundLabel = new Label(Messages.getString("TouchObjectFrame.Label_background_settings"));
      backgroundLabel.getStyleClass().add("panelSubTitle");
      backgroundLabel.setStyle(ThemeManager.getInstance().getPanelStyle());
      backgroundList.getChildren().add(backgroundLabel);

      // Add background color picker:
      backgroundColorPicker =
         ControlFactory.createColorPicker(backgroundList, panelWidth - 30, Messages.getString("General.color"), ev -> {
            if (listener != null && !updating.get()) {
               // A PanelEvent goes onto the shared event bus before the callback receives the
               // colour, and only for user changes, since it sits inside the updating check.
               EventBusHolder.getBus().post(new PanelEvent(true));
               listener.setBackgroundColor(backgroundColorPicker.getValue());
            }
         }, ownerStage);
      ArrayList<String> actionLabels = new ArrayList<String>();
      actionLabels.add(Messages.getString("Button.Change_background"));
      actionLabels.add(Messages.getString("Button.Remove_Background"));

      ControlFactory.createActionButtons(
         backgroundList, 10, Messages.getString("General.actions"), 240, 165, actionLabels, (index, e) -> {
            // index is the position in actionLabels: 0 changes the background image, 1 removes it.
            switch (index) {
               case 0 -> {
                  // Change background with file selection:
                  DialogContent myCont = DialogFactory.createDialog(806);
                  myCont.message = Messages.getString("ProUpgrade.msg_page_wallpaper_needs_pro");
                  // The file chooser opens only when this dialog returns RESULT_OK; any other
                  // result ends the action with no change.
                  if (DialogHelper.showDialog(2, myCont, false,
                     false) == DialogHelper.RESULT_OK) {
                     // Let the user select an image:
                     String initDir = Pref.getInstance().getLastImageDirectory();
                     FileChooser fileChooser = new FileChooser();
                     fileChooser.setTitle(Messages.getString("TouchObjectFrame.open_file_image_title"));
                     // Create filter first:
                     fileChooser.getExtensionFilters().addAll(
                        new ExtensionFilter(Messages.getString("General_open_file_jpg_png"),
                           "*.jpg", "*.png"));
                     // Use last place:
                     File initFile = new File(initDir);
                     // The remembered folder is used only if it still exists; otherwise the
                     // chooser opens at its own default place.
                     if (initFile.exists()) {
                        fileChooser.setInitialDirectory(initFile);
                     }
                     File selectedFile =
                        fileChooser.showOpenDialog(MainStage.instance);
                     // showOpenDialog returns null when the user cancels, so nothing is sent in
                     // that case.
                     if (selectedFile != null) {
                        if (listener != null && !updating.get()) {
                           listener.setWallpaper(selectedFile);
                        }
                     }
                  }
               }
               case 1 -> {
                  if (listener != null && !updating.get()) {
                     listener.clearWallpaper();
                  }
               }
            }
         });

      backgroundContainer.add(backgroundList);
      backgroundTab.setContent(backgroundBox);

      // Add navigation tab (only on Windows and Mac).
      if (SystemTrayHelper.isWindows() || SystemTrayHelper.isMac()) {
         // On other systems navigationTab, navigationCombo, activationField and
         // blockNavigationToggle stay null, which is why selectPage and loadSettings repeat this
         // system check before touching them.
         navigationTab =
            createTab(optionsTabs, navigationIconDark, Messages.getString("TouchObjectFrame.Label_navigation_settings"), e -> {
               currentPage = 2;
               selectPage(2);
            });
         navigationBox = new VBox();

         if (!(SystemTrayHelper.isWindows() || SystemTrayHelper.isMac())) {
            Label labelNoNav = new Label(Messages.getString("MainStage.mac_os_no_navigation_options"));
            labelNoNav.getStyleClass().add("whiteLabel");
            labelNoNav.setWrapText(true);
            labelNoNav.setStyle("-fx-padding: 10 10 10 10;");
            navigationBox.getChildren().add(labelNoNav);
         } else {
            // Add navigation label:
            Label navigationLabel = new Label(Messages.getString("TouchObjectFrame.Label_navigation_settings"));
            navigationLabel.getStyleClass().add("panelSubTitle");
            navigationLabel.setStyle(ThemeManager.getInstance().getPanelStyle());
            navigationBox.getChildren().add(navigationLabel);
            VBox.setMargin(navigationLabel, new Insets(10, 0, 0, 0));

            // Explain navigation when you see this page:
            Label labelNavigation =
               new Label(Messages.getString("MainStage.Label_explanation_page_navigation_when_process_is_active"));
            labelNavigation.getStyleClass().add("whiteLabel");
            labelNavigation.setWrapText(true);
            labelNavigation.setStyle("-fx-padding: 10 10 10 10;");
            navigationBox.getChildren().add(labelNavigation);

            // Add ComboBox for navigation modes:
            navigationCombo = new ComboBox<String>();
            navigationCombo.getStyleClass().add("panelDropDown");
            navigationCombo.setStyle(ThemeManager.getInstance().getPanelStyle());
            navigationCombo.setPrefWidth(panelWidth - 35);
            navigationCombo.setMaxWidth(panelWidth - 35);
            navigationCombo.setMinWidth(panelWidth - 35);
            // Three modes are always listed, and the window-title mode is added only on Windows.
            // setValue below selects the stored mode by its display text.
            navigationCombo.getItems().add(Messages.getString("MainStage.page_navigation_none"));
            navigationCombo.getItems().add(Messages.getString("MainStage.page_navigation_default_to_go_to"));
            navigationCombo.getItems().add(Messages.getString("MainStage.page_navigation_by_filename"));
            if (SystemTrayHelper.isWindows()) {
               // Navigation via window title only available on Windows:
               navigationCombo.getItems().add(Messages.getString("MainStage.page_navigation_by_window_title"));
            }
            if (this.settings != null) {
               navigationCombo.setValue(this.settings.getNavigationMode());
            }
            navigationCombo.getSelectionModel().selectedItemProperty().addListener((e, oldValue, newValue) -> {
               if (listener != null && !updating.get()) {
                  // onNavigationChanged passes the text and the combo itself on to
                  // onNavigationTargetChanged.
                  listener.onNavigationChanged(newValue, navigationCombo);
               }
            });
            navigationBox.getChildren().add(navigationCombo);
            VBox.setMargin(navigationCombo, new Insets(0, 0, 0, 10));

            // Add page selection/activation line entry:
            activationField = new TextField() {
               @Override
               public final void paste() {
                  // super.paste changes the text first, so the text listener below reports
                  // onActivationLineChanged. This override then sends the full text again through
                  // setNavigationBlockPage, which reaches onLabelChanged.
                  super.paste();
                  if (listener != null && !updating.get()) {
                     listener.setNavigationBlockPage(activationField.getText());
                  }
               }
            };
            activationField.getStyleClass().add("StandardTextfield");
            activationField.setMaxWidth(panelWidth - 35);
            navigationBox.getChildren().add(activationField);
            VBox.setMargin(activationField, new Insets(10, 0, 0, 10));
            if (this.settings != null) {
               activationField.setText(this.settings.getActivationLine());
System.err.println("Activation line (SET): "+this.settings.getActivationLine());
            }
            activationField.textProperty().addListener((e, oldValue, newValue) -> {
               if (listener != null && !updating.get()) {
                  // Typed edits report both old and new text; setText calls made by loadSettings
                  // from the constructor or setPage stay silent.
                  listener.onActivationLineChanged(oldValue, newValue);
System.err.println("Activation line (NEW): "+newValue);
               }
            });

            // Block page navigation if this page is selected:
            HBox blockNavigationLayout = new HBox();
            Label labelBlockNavigation =
               new Label(Messages.getString("MainStage.page_navigation_block_auto_navigation_when_on_this_page"));
            labelBlockNavigation.getStyleClass().add("StandardLabel");
            labelBlockNavigation.setWrapText(true);
            // 260 - 25 - 60 = 175 pixels, leaving room for the toggle placed beside the label.
            Notification.setControlWidth(labelBlockNavigation, panelWidth - 25 - 60);
            blockNavigationLayout.getChildren().add(labelBlockNavigation);
            HBox.setMargin(labelBlockNavigation, new Insets(4, 10, 0, 10));
            blockNavigationToggle = new ToggleSwitch(e -> {
               if (listener != null && !updating.get()) {
                  // Sends the switch's current state rather than anything from the event;
                  // setSnapEnabled leads to onPinnedChanged.
                  listener.setSnapEnabled(blockNavigationToggle.isOn());
               }
            });
            HBox.setMargin(blockNavigationToggle, new Insets(8, 0, 0, 0));
            blockNavigationLayout.getChildren().add(blockNavigationToggle);
            navigationBox.getChildren().add(blockNavigationLayout);
            VBox.setMargin(blockNavigationLayout, new Insets(24, 0, 0, 0));

            // Show processes button:
            Button showProcessesButton = new Button(Messages.getString("AutoNavigation.show_processes_button_label"));
            showProcessesButton.getStyleClass().add("panelButton");
            showProcessesButton.setStyle(ThemeManager.getInstance().getPanelStyle());
            showProcessesButton.setOnAction(e -> {
               // ProcessWindow.open stops a second window from opening while one is open. A new
               // window is centred as a 700 by 400 box over the main stage.
               if (!ProcessWindow.open.get()) {
                  ProcessWindow activationTool = new ProcessWindow();
                  activationTool.initOwner(MainStage.instance);
                  Point windowPos =
                     DesktopUtils.getCenteredPosition(700, 400,
                        MainStage.instance.getX(), MainStage.instance.getY(), MainStage.instance.getWidth(),
                        MainStage.instance.getHeight());
                  activationTool.setX(windowPos.x);
                  activationTool.setY(windowPos.y);
                  activationTool.show();
               }
            });
            showProcessesButton.setPadding(new Insets(8, 20, 8, 20));
            VBox.setMargin(showProcessesButton, new Insets(24, 0, 20, 10));
            navigationBox.getChildren().add(showProcessesButton);
         }
         navigationTab.setContent(navigationBox);
      }

      // Add graphics upgrades tab:
      upgradesTab = createTab(
         optionsTabs, upgradesIconDark, Messages.getString("TouchObjectFrame.Label_page_graphic_upgrades"), e -> {
            currentPage = 3;
            selectPage(3);
         });
      upgradesBox = new VBox();
      upgradesScroll = new ScrollPane();
      upgradesScroll.getStyleClass().add("OptionsGuScrollPane");
      upgradesScroll.setStyle(ThemeManager.getInstance().getPanelStyle());
      upgradesScroll.setContent(upgradesBox);
      upgradesScroll.setPadding(new Insets(0, 0, 30, 0));
      VBox.setVgrow(upgradesScroll, Priority.SOMETIMES);
      // Binding managed to visible means that a hidden scroll pane takes no layout space.
      upgradesScroll.managedProperty().bind(upgradesScroll.visibleProperty());
      VBox upgradesList = new VBox();
      upgradesList.setPadding(new Insets(0, 0, 20, 0));

      // Add upgrades label:
      Label upgradesLabel = new Label(Messages.getString("TouchObjectFrame.Label_page_graphic_upgrades"));
      upgradesLabel.getStyleClass().add("panelSubTitle");
      upgradesLabel.setStyle(ThemeManager.getInstance().getPanelStyle());
      VBox.setMargin(upgradesLabel, new Insets(10, 0, 0, 0));

      // Explanation:
      Label labelUpgradesExplain = new Label(Messages.getString("SettingsFrame.Label_page_graphics_upgrade_explain"));
      labelUpgradesExplain.getStyleClass().add("StandardLabel");
      labelUpgradesExplain.setWrapText(true);
      labelUpgradesExplain.setPrefWidth(panelWidth - 60);
      upgradesBox.getChildren().add(labelUpgradesExplain);
      VBox.setMargin(labelUpgradesExplain, new Insets(10, 0, 10, 10));

      // Add ComboBox for graphic upgrades:
      upgradeCombo = new ComboBox<String>();
      upgradeCombo.getStyleClass().add("StandardComboBox");
      upgradeCombo.setPrefWidth(panelWidth - 60);
      upgradeCombo.setMaxWidth(panelWidth - 60);
      upgradeCombo.setMinWidth(panelWidth - 60);
      PageViewFactory.fillComboBox(upgradeCombo, 2);
      // Starts on the no-upgrade entry; loadSettings later replaces this with the Page's upgrade
      // name or an empty string.
      upgradeCombo.setValue("No Upgrade");
      upgradeCombo.getSelectionModel().selectedItemProperty().addListener((e, oldValue, newValue) -> {
         // Changes made while the panel fills itself are ignored entirely: there is no resize, no
         // callback and no reload.
         if (updating.get()) {
            return;
         }
         // Resizes only while the upgrades tab is current. A blank or "No Upgrade" choice gets 310
         // pixels; any other value, including null, gets 500.
         if (currentPage == 3) {
            // Adjust size:
            if (newValue != null && (newValue.isBlank() || newValue.equalsIgnoreCase("No Upgrade"))) {
               // No graphics upgrade selected:
               Notification.setControlHeight(optionsTabs, 310);
               Notification.setPaneHeight(this, 310);
               if (listener != null) {
                  listener.resizePanel(310);
               }
            } else {
               // Graphics upgrade selected:
               Notification.setControlHeight(optionsTabs, 500);
               Notification.setPaneHeight(this, 500);
               if (listener != null) {
                  listener.resizePanel(500);
               }
            }
         }
         if (listener != null) {
            // Hands the chosen name, the detail box and the scroll pane to updateUpgrades, which
            // calls onPageViewSelected.
            listener.updateUpgrades(newValue, upgradeDetailsBox, upgradesScroll);
         }
         // Afterwards every control is refilled from the current Page, using the host given at
         // construction.
         loadSettings(upgradeManager);
      });
      upgradesBox.getChildren().add(upgradeCombo);
      VBox.setMargin(upgradeCombo, new Insets(0, 0, 10, 10));

      // Load current upgrade:
      if (this.settings != null) {
         int upgradeId = this.settings.getUpgradeId();
         if (upgradeId != -1) {
            PageView pageUpgrade = PageViewFactory.create(upgradeId);
            pageUpgrade.setParameters(this.settings.getUpgradeParameters());
         }
      }

      // Add upgrade details box:
      upgradeDetailsBox = new VBox(5.0); // Use spacing of 5 px.
      upgradesBox.getChildren().add(upgradeDetailsBox);
      upgradesList.getChildren().add(upgradesLabel);
      upgradesList.getChildren().add(upgradesScroll);
      upgradesTab.setContent(upgradesList);
      // Add options panel:
      getChildren().add(optionsTabs);
      // A starting height of 350 matches the grid tab, the first tab in the pane.
      Notification.setControlHeight(optionsTabs, 350);

      Notification.setPaneHeight(this, 350);

      // Load correct values from a PageSettings object:
      loadSettings(this.upgradeManager);

      updating.set(false);
   }

   /**
    * Helper method to create a single tab in the tab pane:
    * 
    * @param tabPane Tab pane for the options panel.
    * @param tabIcon Icon for the tab
    * @return The created tab.
    */
   private static Tab createTab(TabPane tabPane, ImageView tabIcon, String label, EventHandler<Event> handler) {
      Tab optionsTab = new Tab();
      optionsTab.setClosable(false);
      optionsTab.setGraphic(tabIcon);
      optionsTab.setOnSelectionChanged(handler);
      Tooltip t = new Tooltip(label);
      // Make tool-tip appear much faster:
      t.setShowDelay(Duration.millis(1));
      optionsTab.setTooltip(t);
      tabPane.getTabs().add(optionsTab);
      return optionsTab;
   }

   /**
    * Deselect last tab and output newly selected tab:
    * 
    * @param newPage New page number.
    */
   private void selectPage(int newPage) {
      // Tab handlers can run before all tabs exist during construction, so nothing happens until
      // the grid, background and upgrades tabs are set.
      if (gridTab == null || backgroundTab == null || upgradesTab == null) {
         return;
      }
      // Process grid page:
      if (newPage == 0) {
         // Selected:
         gridTab.setGraphic(gridIcon);

         // Panel dimensions:
         Notification.setControlHeight(optionsTabs, 350);
         Notification.setPaneHeight(this, 350);
         if (listener != null) {
            listener.resizePanel(350);
         }
      } else {
         // Not selected:
         gridTab.setGraphic(gridIconDark);
      }
      // Process background page:
      if (newPage == 1) {
         // Selected:
         backgroundTab.setGraphic(backgroundIcon);
         // Panel dimensions:
         Notification.setControlHeight(optionsTabs, 220);
         Notification.setPaneHeight(this, 220);
         if (listener != null) {
            listener.resizePanel(220);
         }
      } else {
         // Not selected:
         backgroundTab.setGraphic(backgroundIconDark);
      }

      // Process navigation page (only on Windows and Mac).
      if (SystemTrayHelper.isWindows() || SystemTrayHelper.isMac()) {
         // Process navigation page again:
         if (newPage == 2) {
            // Selected:
            navigationTab.setGraphic(navigationIcon);

            // Panel dimensions:
            Notification.setControlHeight(optionsTabs, 420);
            Notification.setPaneHeight(this, 420);
            if (listener != null) {
               listener.resizePanel(420);
            }
         } else {
            // Not selected:
            navigationTab.setGraphic(navigationIconDark);
         }
      }

      // Process upgrades:
      if (newPage == 3) {

         // Selected:
         upgradesTab.setGraphic(upgradesIcon);

         // Panel dimensions:
         if (!upgradeCombo.getValue().equalsIgnoreCase("No Upgrade") && !upgradeCombo.getValue().isBlank()) {
            Notification.setControlHeight(optionsTabs, 520);
            Notification.setPaneHeight(this, 520);
            if (listener != null) {
               listener.resizePanel(520);
            }
         } else {
            Notification.setControlHeight(optionsTabs, 310);
            Notification.setPaneHeight(this, 310);
            if (listener != null) {
               listener.resizePanel(310);
            }
         }
      } else {
         // Not selected:
         upgradesTab.setGraphic(upgradesIconDark);
      }
   }

   /**
    * Switches to another Page and refills the controls while updating is set, so none of the
    * resulting value changes reach the callback. Passing null keeps the previous control values,
    * since loadSettings then returns at once.
    */
   public final void setPage(Page page) {
      this.settings = page;
      updating.set(true);
      loadSettings(upgradeManager);
      updating.set(false);
   }

   /**
    * Load current page settings.
    */
   private void loadSettings(PageSettingsHost upgradeManager) {
      // With no Page there is nothing to show, and the controls keep their current values.
      if (settings == null) {
         return;
      }
      // Set background color:
      Color bgCol = ColorUtil.toColor(this.settings.getBackgroundColor());
      backgroundColorPicker.setValue(bgCol);

      // Set grow buttons option:
      growButtonsToggle.setOn(this.settings.isGrowButtons());
      // Set group buttons option:
      groupButtonsToggle.setOn(this.settings.isGroupButtons());

      // Field margin:
      fieldMarginSlider.setValue(this.settings.getFieldMargin());

      // Button space:
      buttonSpaceSlider.setValue(this.settings.getButtonSpace());

      // Grid dimensions:
      gridWidthSlider.setValue(this.settings.getGridColumns());
      gridHeightSlider.setValue(this.settings.getGridRows());

      // Only on Windows / Mac:
      if (SystemTrayHelper.isWindows() || SystemTrayHelper.isMac()) {
         // Navigation:
         navigationCombo.setValue(this.settings.getNavigationMode());
         // Activation line:
         activationField.setText(this.settings.getActivationLine());
         // Block navigation:
         blockNavigationToggle.setOn(this.settings.isBlockNavigation());
      }

      // Load graphics upgrade (if available):
      int upgradeId = settings.getUpgradeId(); // -1 = no upgrade applied.
      // -1 means no upgrade. Otherwise a new view is built from the id and given the stored
      // parameters. It is placed in the host, named in the combo, and its settings view is drawn
      // into upgradeDetailsBox.
      if (upgradeId != -1) {
         PageView pageUpgrade = PageViewFactory.create(upgradeId);
         // Set params:
         pageUpgrade.setParameters(settings.getUpgradeParameters());

         // Set to upgrade slot:
         if (upgradeManager != null) {
            // Without a host, the rebuilt upgrade is still shown in the panel but is stored
            // nowhere.
            upgradeManager.setPageUpgrade(pageUpgrade);
         }

         // Set upgrade value in combo box:
         upgradeCombo.setValue(pageUpgrade.getName());

         // Set values:
         pageUpgrade.buildSettingsView(upgradeDetailsBox, 2, MainStage.instance);
         // Update params in view:
         pageUpgrade.updateView();
      } else {
         // No upgrade:
         upgradeCombo.setValue("");
      }
   }

}
