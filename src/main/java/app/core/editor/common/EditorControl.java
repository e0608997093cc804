/*
 * Base class for button editor panels that keeps a tabbed set of action tables, a live preview and
 * a column of visual property editors in step with one ButtonConfig. Subclasses call addList in
 * their constructor to create tabs, and they supply the preview node and the loading and storing
 * of their action lists. load must run first because it binds the config, builds every editor row
 * and renders the preview; before that, showPreview, refreshView and applyChanges return at once.
 * Input in the visuals column writes straight into the config and redraws the preview, while
 * applyChanges also stores actions and reprocesses the image only when it changed.
 */
package app.core.editor.common;

import app.core.actions.ActionInfo;
import app.core.actions.ActionListener2;
import app.core.actions.ActionsTableView;
import app.core.actions.TouchActionPanel;
import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.editor.DragDropPane;
import app.core.fonts.FontFamilyProvider;
import app.core.mode.ActionAddMode;
import app.core.model.ButtonConfig;
import app.core.model.ComboItem;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.frames.TouchButtonEditorFrame;
import app.image.adjust.ImageAdjustment;
import app.state.DesktopUtils;
import app.touchobject.frame.PropertyEditor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

public abstract class EditorControl {

	/**
	 * Owner frame: it is passed to editor rows and the action panel, it receives the processed
	 * image, and it is the owner that isBusy checks for.
	 */
	private final TouchButtonEditorFrame frame;
	private ButtonConfig config;
	private TouchActionPanel actionPanel;
	/**
	 * The preview size passed to load, which showPreview reuses on every redraw.
	 */
	private double previewWidth;
	private double previewHeight;
	private DragDropPane preview;
	private final StackPane previewPane = new StackPane();
	private final VBox visualsPane = new VBox(8);
	private final ScrollPane rowsPane = new ScrollPane(this.visualsPane);
	private final VBox rightNode = new VBox(8);
	private PropertyEditor titleEditor;
	private PropertyEditor imageEditor;
	private PropertyEditor textColorEditor;
	private PropertyEditor backgroundEditor;
	private PropertyEditor backgroundVisibleEditor;
	private PropertyEditor roundedEditor;
	private PropertyEditor fontEditor;
	private PropertyEditor textSizeEditor;
	private PropertyEditor alignmentEditor;
	private PropertyEditor positionEditor;
	private PropertyEditor verticalOffsetEditor;
	private PropertyEditor horizontalOffsetEditor;
	/**
	 * Holds the image name plus serialized adjustments that were last applied. applyChanges
	 * compares against it so an unchanged image is not processed again.
	 */
	private String appliedImage;
	private final TabPane tabs = new TabPane();
	private final VBox centerNode = new VBox();
	/**
	 * These two lists run in parallel: index i holds the table and the add mode of the i-th tab
	 * added through addList, so one tab index selects both.
	 */
	private final ArrayList<ActionsTableView> lists = new ArrayList<>();
	private final ArrayList<ActionAddMode> modes = new ArrayList<>();

	protected EditorControl(TouchButtonEditorFrame frame) {
		this.frame = frame;
		this.visualsPane.setPadding(new Insets(0, 16, 16, 0));
		// Any action, click or key release inside the visuals column stores the editor values and
		// redraws the preview. Keys use a filter, so it still runs when a child control consumes
		// the release.
		this.visualsPane.addEventHandler(ActionEvent.ACTION, e -> showPreview());
		this.visualsPane.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> showPreview());
		this.visualsPane.addEventFilter(KeyEvent.KEY_RELEASED, e -> showPreview());
		this.previewPane.setAlignment(Pos.CENTER);
		this.previewPane.setPadding(new Insets(16));
		this.previewPane.setMinHeight(Region.USE_PREF_SIZE);
		this.previewPane.setStyle("-fx-background-color: #2a2a2a; -fx-background-radius: 10px;");
		this.rowsPane.setFitToWidth(true);
		this.rowsPane.setStyle("-fx-background-color: transparent; -fx-background: transparent;");
		VBox.setVgrow(this.rowsPane, Priority.ALWAYS);
		this.rightNode.setPrefWidth(460);
		this.rightNode.setPadding(new Insets(16, 16, 0, 16));

		this.tabs.getStyleClass().add("FlowEditTabPane");
		this.tabs.setStyle(ThemeManager.getInstance().getStyle());
		this.tabs.setPrefHeight(8000);
		// Keeps the action picker panel's type matched to the selected tab. The check skips the -1
		// index that appears while nothing is selected, and it skips the case where no panel has
		// been created yet.
		this.tabs.getSelectionModel().selectedIndexProperty().addListener((o, old, index) -> {
			if (this.actionPanel != null && index.intValue() >= 0) {
				this.actionPanel.setType(getSelectedTab());
			}
		});
		VBox.setVgrow(this.tabs, Priority.ALWAYS);
		this.centerNode.setPadding(new Insets(16));
		this.centerNode.setStyle("-fx-background-color: #2a2a2a; -fx-background-radius: 10px;");
		this.centerNode.getChildren().add(this.tabs);
		BorderPane.setMargin(this.centerNode, new Insets(16, 16, 16, 16));
	}

	protected abstract DragDropPane createPreview();

	protected abstract void loadActions(ButtonConfig config);

	protected abstract void storeActions(ButtonConfig config);

	/**
	 * Creates an empty table for the mode and adds it as a non-closable tab with a localized
	 * title. It records the table and the mode at the same index, so tab order follows call order.
	 */
	protected final ActionsTableView addList(String titleKey, ActionAddMode mode) {
		ActionsTableView list = new ActionsTableView(mode);
		list.setActions(new ArrayList<>());
		Tab tab = new Tab(Messages.get(titleKey));
		tab.setClosable(false);
		tab.setContent(list);
		this.tabs.getTabs().add(tab);
		this.lists.add(list);
		this.modes.add(mode);
		return list;
	}

	/**
	 * Clamps the no-selection value -1 to 0, so the first tab stands in. At least one addList call
	 * is needed before any lookup through this index.
	 */
	protected final int getSelectedIndex() {
		return Math.max(0, this.tabs.getSelectionModel().getSelectedIndex());
	}

	/**
	 * By default a picked action is added to the active tab's table, and subclasses may override
	 * this to redirect it.
	 */
	protected void addActionInfo(ActionInfo info) {
		getActiveActions().addAction(info);
	}

	/**
	 * Returns the panel type of the first tab's mode, whichever tab is selected.
	 */
	public final int getPanelMode() {
		return this.modes.get(0).getPanelType();
	}

	public final int getSelectedTab() {
		return this.modes.get(getSelectedIndex()).getPanelType();
	}

	public final Node getCenterNode() {
		return this.centerNode;
	}

	public final ActionsTableView getActiveActions() {
		return this.lists.get(getSelectedIndex());
	}

	public final TouchActionPanel getActionsView() {
		return this.actionPanel;
	}

	public final int getPanelWidth() {
		return Pref.getInstance().getPaneWidth(1);
	}

	/**
	 * Creates and keeps the action picker panel. Picked actions go through addActionInfo so
	 * subclass overrides apply, and search text changes are ignored.
	 */
	public final Pane createPanel(int mode) {
		this.actionPanel = new TouchActionPanel(mode, 1, this.frame, new ActionListener2() {
			@Override
			public void onActionSelected(ActionInfo info) {
				addActionInfo(info);
			}

			@Override
			public void onSearchChanged(String text) {
			}
		});
		return this.actionPanel;
	}

	public final Node getRightNode() {
		return this.rightNode;
	}

	public final Node getPreviewNode() {
		return this.previewPane;
	}

	/**
	 * Rebuilds the whole visual side for a config. It stores the config and preview size, lets the
	 * subclass load actions, and then creates a fresh editor for each property from the config's
	 * current values.
	 */
	public final void load(ButtonConfig config, double previewWidth, double previewHeight) {
		this.config = config;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		loadActions(config);

		String dark = ThemeManager.getInstance().getColors().getSecondaryColor();
		String theme = ThemeManager.getInstance().getColors().getPrimaryColor();
		this.titleEditor = new PropertyEditor(1, config.getTitle());
		// The image editor works on a copy of the config's adjustment list.
		this.imageEditor = new PropertyEditor(2, config.getImageName(), "", new ArrayList<ImageAdjustment>(config.getImageAdjustments()));
		this.imageEditor.setEditorType(2);
		this.textColorEditor = styleEditor(5, config.getTextColor());
		this.backgroundEditor = styleEditor(6, config.getBackgroundColor1());
		this.backgroundEditor.setValue2(config.getBackgroundColor2());
		this.backgroundVisibleEditor = styleEditor(3, config.isBackgroundVisible());
		this.roundedEditor = styleEditor(3, config.isRoundedCorners());
		ArrayList<String> fonts = FontFamilyProvider.getFontFamilies();
		// Default is put first among the font choices.
		fonts.add(0, "Default");
		this.fontEditor = styleEditor(4, config.getFontFamily());
		this.fontEditor.setStringOptions(fonts);
		ArrayList<String> sizes = new ArrayList<>();
		sizes.add("Auto");
		// This loop adds sizes 6 through 100 inclusive, so 95 numeric options follow Auto.
		for (int size = 6; size < 101; size++) {
			sizes.add(String.valueOf(size));
		}
		// A stored size of -1 is shown as Auto, and any other size is shown as its number.
		this.textSizeEditor = styleEditor(4, config.getTextSize() == -1 ? "Auto" : String.valueOf(config.getTextSize()));
		this.textSizeEditor.setStringOptions(sizes);
		this.alignmentEditor = styleEditor(4, config.getTextAlignment());
		// The ids count up from the first id. Alignment becomes left 4, center 5 and right 6, and
		// position becomes top 1, middle 2 and bottom 3.
		this.alignmentEditor.setComboItems(comboItems(4, "TextAlignment.left", "TextAlignment.center", "TextAlignment.right"));
		this.positionEditor = styleEditor(4, config.getTextPosition());
		this.positionEditor.setComboItems(comboItems(1, "TextAlignment.top", "TextAlignment.middle", "TextAlignment.bottom"));
		this.verticalOffsetEditor = styleEditor(7, config.getTextVerticalOffset());
		this.verticalOffsetEditor.setSliderDefaults(0, 50, 1);
		this.horizontalOffsetEditor = styleEditor(7, config.getTextHorizontalOffset());
		this.horizontalOffsetEditor.setSliderDefaults(0, 50, 1);
		// Each load creates a new preview node that replaces the previous one in the pane.
		this.preview = createPreview();
		this.previewPane.getChildren().setAll(this.preview);

		Label title = new Label(Messages.get("General.preview"));
		title.getStyleClass().add("panelSubTitle");
		// setAll replaces earlier contents, so loading again does not stack titles or rows.
		this.rightNode.getChildren().setAll(title, this.previewPane, this.rowsPane);
		this.visualsPane.getChildren().setAll(this.titleEditor.buildRow(Messages.get("TouchObjectFrame.Label_button_text"), theme, dark, this.frame),
				this.imageEditor.buildRow(Messages.get("Button.Change_Image"), theme, dark, this.frame),
				this.textColorEditor.buildRow(Messages.get("PluginVisualsChangeAction.change_type_button_text_color"), theme, dark, this.frame),
				this.textSizeEditor.buildRow(Messages.get("SettingsFrame.Label_text_size"), theme, dark, this.frame),
				this.fontEditor.buildRow(Messages.get("Global.font"), theme, dark, this.frame),
				this.alignmentEditor.buildRow(Messages.get("Slider.label_text_alignment"), theme, dark, this.frame),
				this.positionEditor.buildRow(Messages.get("Text.vertical_alignment"), theme, dark, this.frame),
				this.verticalOffsetEditor.buildRow(Messages.get("Global.text_vertical_offset"), theme, dark, this.frame),
				this.horizontalOffsetEditor.buildRow(Messages.get("Global.text_horizontal_offset"), theme, dark, this.frame),
				this.backgroundEditor.buildRow(Messages.get("General.background"), theme, dark, this.frame),
				this.backgroundVisibleEditor.buildRow(Messages.get("Slider.label_background_visibility"), theme, dark, this.frame),
				this.roundedEditor.buildRow(Messages.get("TouchObjectFrame.Checkbox_label_rounded_corner"), theme, dark, this.frame));
		// This first refresh writes the editor values back into the config and renders the
		// preview.
		refreshView();
		// The signature is taken after refreshView has stored the editor values, so it is the
		// baseline that applyChanges compares against.
		this.appliedImage = imageSignature();
	}

	/**
	 * Builds an editor for the value and then sets the editor type passed in.
	 */
	private static PropertyEditor styleEditor(int editorType, Object value) {
		PropertyEditor editor = new PropertyEditor(1, value);
		editor.setEditorType(editorType);
		return editor;
	}

	/**
	 * Numbers the items consecutively from firstId in key order with localized labels. For
	 * example, firstId 1 with three keys gives ids 1, 2 and 3.
	 */
	private static ArrayList<ComboItem> comboItems(int firstId, String... keys) {
		ArrayList<ComboItem> items = new ArrayList<>();
		for (int i = 0; i < keys.length; i++) {
			items.add(new ComboItem(firstId + i, Messages.get(keys[i])));
		}
		return items;
	}

	public final void refresh() {
		for (ActionsTableView list : this.lists) {
			list.reloadItems();
		}
	}

	/**
	 * Before load it does nothing. Otherwise it stores the visuals, redraws the preview and
	 * reloads every action table.
	 */
	public final void refreshView() {
		if (this.config == null) {
			return;
		}
		showPreview();
		refresh();
	}

	/**
	 * Copies every editor value into the config, then renders the config at the loaded size. The
	 * size is truncated to int for setItem, and the node's preferred and maximum size are fixed to
	 * it.
	 */
	private void showPreview() {
		if (this.config == null) {
			return;
		}
		storeVisuals();
		this.preview.setItem(this.config, (int) this.previewWidth, (int) this.previewHeight, true, 0f);
		this.preview.setPrefSize(this.previewWidth, this.previewHeight);
		this.preview.setMaxSize(this.previewWidth, this.previewHeight);
	}

	/**
	 * Each cast relies on the editor returning the type its setter takes. Image adjustments are
	 * cleared and re-added in editor order, replacing the old list.
	 */
	private void storeVisuals() {
		this.config.setTitle((String) this.titleEditor.getValue());
		this.config.setIconName((String) this.imageEditor.getValue());
		this.config.clearImageAdjustments();
		for (ImageAdjustment adjustment : this.imageEditor.getNodes()) {
			this.config.addImageAdjustment(adjustment);
		}
		this.config.setTextColor((Integer) this.textColorEditor.getValue());
		String size = (String) this.textSizeEditor.getValue();
		// Auto becomes -1, and every other choice comes from the 6 to 100 list, so it parses as an
		// int.
		this.config.setTextSize("Auto".equals(size) ? -1 : Integer.parseInt(size));
		this.config.setFontFamily((String) this.fontEditor.getValue());
		this.config.setTextAlignment((Integer) this.alignmentEditor.getValue());
		this.config.setTextPosition((Integer) this.positionEditor.getValue());
		this.config.setTextOffsets((Double) this.verticalOffsetEditor.getValue(), (Double) this.horizontalOffsetEditor.getValue());
		this.config.setBackgroundColors((Integer) this.backgroundEditor.getValue(), (Integer) this.backgroundEditor.getValue2());
		this.config.setBackgroundVisible((Boolean) this.backgroundVisibleEditor.getValue());
		this.config.setRoundedCorners((Boolean) this.roundedEditor.getValue());
	}

	/**
	 * Joins the image name with each adjustment's serialized form, separated by a pipe. For
	 * example, name a.png with adjustments s1 and s2 gives a.png|s1|s2.
	 */
	private String imageSignature() {
		StringBuilder signature = new StringBuilder(String.valueOf(this.config.getImageName()));
		for (ImageAdjustment adjustment : this.config.getImageAdjustments()) {
			signature.append('|').append(adjustment.serialize());
		}
		return signature.toString();
	}

	/**
	 * Before load it does nothing. Otherwise it stores visuals and actions into the config, and
	 * then it checks whether the image changed.
	 */
	public final void applyChanges() {
		if (this.config == null) {
			return;
		}
		storeVisuals();
		storeActions(this.config);
		// When the signature differs from the baseline, the baseline is updated first. The
		// adjustments are then applied, and the callback sends the selected image and refreshes
		// the view.
		if (!this.appliedImage.equals(imageSignature())) {
			this.appliedImage = imageSignature();
			this.config.applyImageAdjustments(() -> {
				this.frame.sendSelectedImage();
				refreshView();
			});
		}
	}

	/**
	 * A file that already sits directly in the image folder is used as is, and any other file is
	 * copied there under a new name. The name is the current millis plus the original extension:
	 * photo.png becomes <millis>.png, and a dotless photo becomes <millis>photo.
	 */
	public final void setImage(File file) {
		if (this.config == null || file == null) {
			return;
		}
		File library = new File(AppPaths.getImageFolder()).getAbsoluteFile();
		File target = file;
		if (!library.equals(file.getAbsoluteFile().getParentFile())) {
			String name = file.getName();
			target = new File(library, System.currentTimeMillis() + name.substring(Math.max(0, name.lastIndexOf('.'))));
			try {
				library.mkdirs();
				// If the copy fails, including when the target already exists, an error alert is
				// shown and the editor keeps its old image.
				Files.copy(file.toPath(), target.toPath());
			} catch (IOException e) {
				AlertHelper.showError(e.getLocalizedMessage());
				return;
			}
		}
		// Only the editor changes here. The config picks up the new name on the next preview
		// redraw or applyChanges, and the second value is cleared.
		this.imageEditor.setValue(target.getName());
		this.imageEditor.setValue2("");
	}

	/**
	 * Copy, paste, delete and select-all each act on the active tab's table.
	 */
	public final void copySelection() {
		getActiveActions().copyActions(null);
	}

	public final void pasteSelection() {
		getActiveActions().pasteActions(99999);
		// The table is reloaded after pasting so the inserted rows appear.
		getActiveActions().reloadItems();
	}

	public final void deleteSelection() {
		getActiveActions().deleteSelectedActions();
	}

	public final void selectAll() {
		getActiveActions().selectAllRows();
	}

	/**
	 * Returns true while any showing Stage is owned by the frame, such as a dialog opened from
	 * this editor.
	 */
	public final boolean isBusy() {
		for (Window window : Window.getWindows()) {
			if (window instanceof Stage && ((Stage) window).getOwner() == this.frame && window.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * After dispose, refreshView, showPreview and applyChanges return early until load runs again.
	 */
	public void dispose() {
		DesktopUtils.release(this.visualsPane);
		this.preview = null;
		this.config = null;
	}
}
