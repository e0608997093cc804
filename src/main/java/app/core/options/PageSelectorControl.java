/*
 * A JavaFX horizontal bar that shows the current page name and offers buttons to pick a page,
 * create a page folder, delete the current page, manage page folders, change the preview aspect
 * ratio and, if a preference allows, open a page settings popup. Most button actions hand off to
 * the PageActions given to the constructor. Each aspect-ratio choice is stored in a field, pushed
 * to PageActions.setAspectRatio, and then shown by restyling the preview button. A negative ratio
 * (-1) marks "Max" mode, which updateAspectRatio later replaces with a measured height/width
 * ratio. The settings popup reads changeListener when its button is clicked, so setChangeListener
 * must be called before that.
 */
package app.core.options;

import app.base.MainStage;
import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.core.model.Page;
import app.core.folderpicker.PageSelector;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.editor.grid.PageSettingsHost;
import app.popup.PopupWindow;
import app.frames.Messages;
import app.state.Mouse;
import app.state.Notification;
import app.state.NumberFormats;

import java.io.File;
import java.util.Iterator;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

/**
 * Toolbar node; add it to a scene after construction, since all buttons are built and wired in the
 * constructor.
 */
public final class PageSelectorControl extends HBox {
	private PageActions pageFolder;
	private OptionsCallback ownerWindow;
	private PageSettingsHost previewSettings;
	private Button nameButton;
	private Button dropdownButton;
	private Button deleteButton;
	private Button newPageButton;
	private Button settingsButton;

	// Page settings button
	private Button pageSettingsButton = new Button(Messages.getString("PageManager.lbl_page_settings"));

	// Preview mode button
	private Button previewButton;
	/**
	 * Full page path, or "(main)" until setCurrentPage is called; nameButton shows only its
	 * shortened form.
	 */
	private String currentPage;
	/**
	 * Shared preview-button style; each icon change appends a background-image rule to it, so the
	 * border and size stay the same.
	 */
	private String baseStyle;
	/**
	 * Height divided by width for the preview; any value below -0.995 (normally -1) means Max.
	 */
	private double aspectRatio;
	/**
	 * Passed to each new PopupWindow; stays null until setChangeListener is called.
	 */
	private Page changeListener;
	/**
	 * Refers to the most recently opened settings popup, so setSettingsHeight resizes only that
	 * one.
	 */
	private PopupWindow settingsWindow;

	public PageSelectorControl(PageActions pageActions, OptionsCallback ownerWindow, PageSettingsHost previewSettings) {

		currentPage = "(main)";

		// Aspect ratio stuff...
		changeListener = null;
		settingsWindow = null;
		baseStyle = "";
		aspectRatio = -1;
		previewButton = new Button();

		nameButton = new Button();
		dropdownButton = new Button("");
		deleteButton = new Button("");
		newPageButton = new Button("");
		settingsButton = new Button("");

		this.pageFolder = pageActions;
		this.ownerWindow = ownerWindow;
		// The stored preference replaces the -1 set above, so a saved ratio survives restarts.
		aspectRatio = Pref.getInstance().getPreviewAspectRatio();
		this.previewSettings = previewSettings;

		String commonStyle = "-fx-pref-height: 42px;" + "-fx-min-height: 42px;" + "-fx-max-height: 42px;"
				+ "-fx-pref-width: 42px;" + "-fx-font-size: 16;" + "-fx-padding: 0 0 0 0;"
				+ "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;" + "-fx-background-repeat: no-repeat;" + "-fx-background-position: center;"
				+ "-fx-focus-color: transparent;" + "-fx-faint-focus-color: transparent; ";

		// Consuming the request in a filter stops any context menu from opening on the name
		// button.
		nameButton.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());

		nameButton.setStyle("-fx-background-color: #2a2a2a;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13;"
				+ "-fx-padding: 0 0 0 16;" + "-fx-background-radius: 10 0 0 10;" + "-fx-border-radius: 10 0 0 10;"
				+ "-fx-border-color: #666666;" + "-fx-border-width: 1px 0px 1px 1px;"
				+ "-fx-border-style: solid hidden solid solid;"
		);
		nameButton.setAlignment(Pos.CENTER_LEFT);
		nameButton.setOnAction(event -> openPageChooser());

		// Turned off so underscores in page names are shown as they are, not taken as mnemonics.
		nameButton.setMnemonicParsing(false);

		dropdownButton.setStyle(commonStyle
				+ "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
				+ "-fx-background-insets: 0, 1, 2;" + "-fx-background-color: #2a2a2a;" + "-fx-background-size: 16px 16px;"
				+ "-fx-border-color: #666666;" + "-fx-border-width: 1px 0px 1px 0px;"
				+ "-fx-border-style: solid hidden solid hidden;"
				+ "-fx-background-image: url('resources/dropdownarrow.png');");
		dropdownButton.setOnAction(event -> openPageChooser());

		newPageButton.setStyle(commonStyle
				+ "-fx-border-color: #666666;"
				+ "-fx-border-width: 1px;" + "-fx-background-size: 18px 18px;"
				+ "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
				+ "-fx-background-insets: 0, 1, 2;" + "-fx-background-color: #666666;"
				+ "-fx-background-image: url('resources/ic_plus.png');");
		// The lambda uses the constructor parameter directly; it is the same object as pageFolder.
		newPageButton.setOnAction(event -> pageActions.newPageFolder());

		// New page tool tip...
		Tooltip newItemToolTip = new Tooltip(Messages.getString("PageSelectorControl.tooltip.new_page_folder"));
		newItemToolTip.setShowDelay(Duration.millis(1));
		newItemToolTip.setStyle("-fx-font-size: 12px;");
		newPageButton.setTooltip(newItemToolTip);

		deleteButton.setStyle(commonStyle + "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
				+ "-fx-background-insets: 0, 1, 2;" + "-fx-background-color: #666666;" + "-fx-border-color: #2a2a2a;"
				+ "-fx-border-width: 0px 0px 0px 1px;"
				+ "-fx-border-style: hidden hidden hidden solid;"
				+ "-fx-background-image: url('resources/bckup_delete.png');");
		deleteButton.setOnAction(event -> pageActions.deletePage());

		// Delete page tool tip...
		Tooltip deletePageToolTip = new Tooltip(Messages.getString("PageSelectorControl.tooltip.delete_current_page"));
		deletePageToolTip.setShowDelay(Duration.millis(1));
		deletePageToolTip.setStyle("-fx-font-size: 12px;");
		deleteButton.setTooltip(deletePageToolTip);

		settingsButton.setStyle(commonStyle
				+ "-fx-border-color: #2a2a2a;"
				+ "-fx-border-width: 0px 0px 0px 1px;" + "-fx-border-style: hidden hidden hidden solid;"
				+ "-fx-background-size: 22px 22px;" + "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
				+ "-fx-background-insets: 0, 1, 2;" + "-fx-background-color: #666666;"
				+ "-fx-background-image: url('resources/icon_settings.png');" + "-fx-background-radius: 0 10 10 0;");
		settingsButton.setOnAction(event -> pageActions.managePagesFolder());

		// Manage pages tool tip...
		Tooltip pageSettingsToolTip = new Tooltip(Messages.getString("PageSelectorControl.tooltip.manage_pages_folder"));
		pageSettingsToolTip.setShowDelay(Duration.millis(1));
		pageSettingsToolTip.setStyle("-fx-font-size: 12px;");
		settingsButton.setTooltip(pageSettingsToolTip);

		// Nav bar...
		Notification.setControlWidth(nameButton, 300);
		Notification.setControlHeight(nameButton, 42);
		getChildren().add(nameButton);
		getChildren().add(dropdownButton);
		getChildren().add(newPageButton);
		getChildren().add(deleteButton);
		getChildren().add(settingsButton);

		// Preview button...
		baseStyle = commonStyle
				+ "-fx-border-color: #666666;"
				+ "-fx-border-width: 1px 1px 1px 1px;"
				+ "-fx-border-style: solid solid solid solid;" + "-fx-border-radius: 10 10 10 10;"
				+ "-fx-background-size: 24px 24px;"
				+ "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;" + "-fx-background-insets: 0, 1, 2;"
				+ "-fx-background-color: #666666;" + "-fx-background-radius: 10 10 10 10;";
		previewButton
				.setStyle(baseStyle + "-fx-background-image: url('resources/phone_landscape.png');");

		// The menu is rebuilt on every click, so it lists the connections that exist at that
		// moment.
		previewButton.setOnAction(event -> {
			ContextMenu emulatorMenu = new ContextMenu();

			emulatorMenu.getStyleClass().add("GenericContextMenuNonFixedWidth");
			emulatorMenu.setStyle(ThemeManager.getInstance().getContextMenuStyle());

			// **** Current ratio...
			if (aspectRatio < 1.005 && aspectRatio > 0.995 || aspectRatio < -0.995) {
				CheckMenuItem currentRatio;

				// Current ratio...
				currentRatio = new CheckMenuItem();
				currentRatio.setText("Current ratio: Max");
				currentRatio.setSelected(true);

				emulatorMenu.getItems().add(currentRatio);
			} else if (aspectRatio > 1 || aspectRatio < 1) {
				CheckMenuItem currentRatio;

				// Current ratio...
				currentRatio = new CheckMenuItem();
				currentRatio.setText("Current ratio: " + NumberFormats.DECIMAL_FORMAT.format(aspectRatio));
				currentRatio.setSelected(true);

				emulatorMenu.getItems().add(currentRatio);
			}
			emulatorMenu.getItems().add(new SeparatorMenuItem());
			// ****

			MenuItem max;

			// Default landscape...
			max = new MenuItem();
			max.setText("Default Landscape (Max)");
			max.setOnAction(menuEvent -> {
				// Going back to -1 lets the next updateAspectRatio call measure the ratio again.
				aspectRatio = -1;
				pageFolder.setAspectRatio(aspectRatio);
				updatePreviewIcon();
			});
			emulatorMenu.getItems().add(max);

			// Default portrait...
			max = new MenuItem();
			max.setText("Default Portrait (Max)");
			max.setOnAction(menuEvent -> {
				// 1.5 is above 1, so updatePreviewIcon switches to the portrait icon.
				aspectRatio = 1.5;
				pageFolder.setAspectRatio(aspectRatio);
				updatePreviewIcon();
			});
			emulatorMenu.getItems().add(max);

			// *** For each connection
			{
				ClientConnection connection;

				// Each connection adds two entries: its own orientation and the rotated one.
				for (Iterator<ClientConnection> iterator = ConnectionManager.getInstance().getConnections().iterator(); iterator.hasNext();) {
					connection = iterator.next();

					double current = connection.getWidth();
					double height = connection.getHeight();
					// If width equals height, both titles come out "Portrait".
					String title = current > height ? "Landscape" : "Portrait";
					String titleReverse = height > current ? "Landscape" : "Portrait";

					// Preset landscape...
					MenuItem presetLandscape = new MenuItem();
					presetLandscape.setText(connection.getName() + " " + title + " (" + current + " x " + height + ")");
					presetLandscape.setOnAction(menuEvent -> {
						// For a 1920 x 1080 connection this gives 1080/1920 = 0.5625, which is
						// below 1, so the landscape icon is used.
						aspectRatio = height / current;
						pageFolder.setAspectRatio(aspectRatio);
						updatePreviewIcon();
					});
					emulatorMenu.getItems().add(presetLandscape);

					// Preset portrait...
					MenuItem presetPortrait = new MenuItem();
					presetPortrait.setText(connection.getName() + " " + titleReverse + " (" + height + " x " + current + ")");
					presetPortrait.setOnAction(menuEvent -> {
						// The swapped ratio, e.g. 1920/1080 ≈ 1.778, is above 1, so the portrait
						// icon is used.
						aspectRatio = current / height;
						pageFolder.setAspectRatio(aspectRatio);
						updatePreviewIcon();
					});
					emulatorMenu.getItems().add(presetPortrait);
				}
			}
			// *** End for each connection

			emulatorMenu.show(MainStage.instance, Mouse.getMouseX(), Mouse.getMouseY());
		});

		// Preview tool tip...
		Tooltip previewToolTip = new Tooltip(Messages.getString("PageSelectorControl.tooltip.change_preview_aspect_ratio"));
		previewToolTip.setShowDelay(Duration.millis(1));
		previewToolTip.setStyle("-fx-font-size: 12px;");
		previewButton.setTooltip(previewToolTip);

		getChildren().add(previewButton);
		// The 30 px left margin sets the preview button apart from the page navigation group.
		setMargin(previewButton, new Insets(0, 0, 0, 30));

		// **** Page settings button
		if (Pref.getInstance().isPageSettingsButtonEnabled()) {
			pageSettingsButton.setStyle("-fx-pref-height: 42px;" + "-fx-min-height: 42px;" + "-fx-max-height: 42px;"
					+ "-fx-font-size: 12;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;"
					+ "-fx-background-repeat: no-repeat;" + "-fx-background-position: center;"
					+ "-fx-focus-color: transparent;" + "-fx-faint-focus-color: transparent; "
					+ "-fx-border-color: #666666;"
					+ "-fx-border-width: 1px 1px 1px 1px;"
					+ "-fx-border-style: solid solid solid solid;" + "-fx-border-radius: 10 10 10 10;"
					+ "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
					+ "-fx-background-insets: 0, 1, 2;" + "-fx-background-color: #666666;"
					+ "-fx-background-radius: 10 10 10 10;");
			pageSettingsButton.setPadding(new Insets(0, 10, 0, 10));

			pageSettingsButton.setOnAction(event -> {
				double x = MainStage.instance.getX();
				double y = MainStage.instance.getY();

				// A new popup is built on every click and replaces the settingsWindow reference;
				// changeListener is read now, at click time.
				settingsWindow = new PopupWindow(changeListener, ownerWindow, previewSettings);
				// Placed at a fixed offset from the main stage's top-left corner, not next to the
				// button.
				settingsWindow.setX(x + 519);
				settingsWindow.setY(y + 138);
				settingsWindow.initOwner(MainStage.instance);
				settingsWindow.show();
			});
			setMargin(pageSettingsButton, new Insets(0, 0, 0, 30));
			getChildren().add(pageSettingsButton);
		}
		// **** END Page settings button

	}

	/**
	 * Keeps the full path and shows only the part after the last File.separator, with ".tml"
	 * removed. For "pages/home.tml" on a '/' system, the label is "home". A string with no
	 * separator is shown as it is, ".tml" included. A null argument throws when lastIndexOf is
	 * called.
	 */
	public final void setCurrentPage(String currentPage) {
		String name;
		int index;

		this.currentPage = currentPage;

		name = this.currentPage;
		index = this.currentPage.lastIndexOf(File.separator);
		if (index >= 0) {
			// replace removes every ".tml" in the name, not just a trailing one.
			name = this.currentPage.substring(index + 1).replace(".tml", "");
		}
		nameButton.setText(name);
	}

	/**
	 * Static, so it reads the PageManager singleton and does not depend on any bar instance.
	 */
	public static int getPageCount() {
		return PageManager.getInstance().getPageCount();
	}

	public final String getCurrentPage() {
		return currentPage;
	}

	/**
	 * True only when PageManager returns a non-null page for this name.
	 */
	public static boolean hasPage(String pageName) {
		if (PageManager.getInstance().getPage(pageName) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Opens a 332 by 400 themed chooser that lists pages only; picking a page sends its name to
	 * the main stage's editor text, not to setCurrentPage.
	 */
	private static void openPageChooser() {
		double x = MainStage.instance.getX();
		double y = MainStage.instance.getY();
		PageSelector chooser = new PageSelector(332, 400, ThemeManager.getInstance().getTheme().getBackgroundColor(),
				ThemeManager.getInstance().getTheme().getBorderColor(), PageViewMode.VIEW_FOR_PAGES_ONLY,
				name -> MainStage.instance.setEditorText(name));

		// x + 42 roughly lines the chooser up with the bar's left side, below the title area.
		chooser.setX(x + 42);
		chooser.setY(y + 138);
		chooser.initOwner(MainStage.instance);
		chooser.show();
	}

	/**
	 * Ratios above 1 (taller than wide) get the portrait icon; all others, including -1 Max and
	 * exactly 1, get the landscape icon. The new tooltip does not have the 1 ms delay or the font
	 * style of the original one.
	 */
	private void updatePreviewIcon() {
		// ***** Button image
		if (aspectRatio > 1) {
			previewButton.setStyle(baseStyle + "-fx-background-image: url('resources/phone_portrait.png');");
			previewButton.setTooltip(new Tooltip(Messages.getString("Page.portrait_preview")));
		} else {
			previewButton.setStyle(baseStyle + "-fx-background-image: url('resources/phone_landscape.png');");
			previewButton.setTooltip(new Tooltip(Messages.getString("Page.Landscape_preview")));
		}
		// ***** END Button image
	}

	public final double getAspectRatio() {
		return aspectRatio;
	}

	/**
	 * Only acts in Max mode; after the first update, aspectRatio is positive, so later calls do
	 * nothing until Max is chosen again.
	 */
	public final void updateAspectRatio(int w, int h) {
		if (aspectRatio < -0.995) {
			// Deferred to the FX thread because the field and button style are also changed by UI
			// handlers; for w = 1280 and h = 720 the result is 0.5625.
			javafx.application.Platform.runLater(() -> {
				aspectRatio = (double) h / (double) w;
				updatePreviewIcon();
			});
		}
	}

	/**
	 * Must be set before the page settings button is clicked, otherwise the popup receives null.
	 */
	public final void setChangeListener(Page changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Does nothing until the settings popup has been opened at least once.
	 */
	public final void setSettingsHeight(int height) {
		if (settingsWindow != null) {
			settingsWindow.setHeight(height);
		}
	}
}
