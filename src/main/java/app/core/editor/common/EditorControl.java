package app.core.editor.common;

import app.core.actions.ActionInfo;
import app.core.actions.ActionListener2;
import app.core.actions.ActionsTableView;
import app.core.actions.TouchActionPanel;
import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.editor.DragDropPane;
import app.core.mode.ActionAddMode;
import app.core.model.ButtonConfig;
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

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

public abstract class EditorControl {

	private final TouchButtonEditorFrame frame;
	private ButtonConfig config;
	private TouchActionPanel actionPanel;
	private double previewWidth;
	private double previewHeight;
	private DragDropPane preview;
	private final StackPane previewPane = new StackPane();
	private final VBox visualsPane = new VBox(8);
	private final ScrollPane rightNode = new ScrollPane(this.visualsPane);
	private PropertyEditor titleEditor;
	private PropertyEditor imageEditor;
	private final TabPane tabs = new TabPane();
	private final VBox centerNode = new VBox();
	private final ArrayList<ActionsTableView> lists = new ArrayList<>();
	private final ArrayList<ActionAddMode> modes = new ArrayList<>();

	protected EditorControl(TouchButtonEditorFrame frame) {
		this.frame = frame;
		this.visualsPane.setPadding(new Insets(16));
		this.previewPane.setAlignment(Pos.CENTER);
		this.previewPane.setPadding(new Insets(16));
		this.previewPane.setStyle("-fx-background-color: #2a2a2a; -fx-background-radius: 10px;");
		this.rightNode.setFitToWidth(true);
		this.rightNode.setPrefWidth(420);
		this.rightNode.setStyle("-fx-background-color: transparent; -fx-background: transparent;");

		this.tabs.getStyleClass().add("FlowEditTabPane");
		this.tabs.setStyle(ThemeManager.getInstance().getStyle());
		this.tabs.setPrefHeight(8000);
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

	protected final int getSelectedIndex() {
		return Math.max(0, this.tabs.getSelectionModel().getSelectedIndex());
	}

	protected void addActionInfo(ActionInfo info) {
		getActiveActions().addAction(info);
	}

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

	public final void load(ButtonConfig config, double previewWidth, double previewHeight) {
		this.config = config;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		loadActions(config);

		String dark = ThemeManager.getInstance().getColors().getSecondaryColor();
		String theme = ThemeManager.getInstance().getColors().getPrimaryColor();
		this.titleEditor = new PropertyEditor(1, config.getTitle());
		this.imageEditor = new PropertyEditor(2, config.getImageName(), "", new ArrayList<ImageAdjustment>(config.getImageAdjustments()));
		this.imageEditor.setEditorType(2);
		this.preview = createPreview();
		this.previewPane.getChildren().setAll(this.preview);

		Label title = new Label(Messages.get("General.preview"));
		title.getStyleClass().add("panelSubTitle");
		this.visualsPane.getChildren().setAll(title, this.previewPane,
				this.titleEditor.buildRow(Messages.get("TouchObjectFrame.Label_button_text"), theme, dark, this.frame),
				this.imageEditor.buildRow(Messages.get("Button.Change_Image"), theme, dark, this.frame));
		refreshView();
	}

	public final void refresh() {
		for (ActionsTableView list : this.lists) {
			list.reloadItems();
		}
	}

	public final void refreshView() {
		if (this.config == null) {
			return;
		}
		storeVisuals();
		this.preview.setItem(this.config, (int) this.previewWidth, (int) this.previewHeight, true, 0f);
		this.preview.setPrefSize(this.previewWidth, this.previewHeight);
		this.preview.setMaxSize(this.previewWidth, this.previewHeight);
		refresh();
	}

	private void storeVisuals() {
		this.config.setTitle((String) this.titleEditor.getValue());
		this.config.setIconName((String) this.imageEditor.getValue());
		this.config.clearImageAdjustments();
		for (ImageAdjustment adjustment : this.imageEditor.getNodes()) {
			this.config.addImageAdjustment(adjustment);
		}
	}

	private String imageSignature() {
		StringBuilder signature = new StringBuilder(String.valueOf(this.config.getImageName()));
		for (ImageAdjustment adjustment : this.config.getImageAdjustments()) {
			signature.append('|').append(adjustment.serialize());
		}
		return signature.toString();
	}

	public final void applyChanges() {
		if (this.config == null) {
			return;
		}
		String before = imageSignature();
		storeVisuals();
		storeActions(this.config);
		if (!before.equals(imageSignature())) {
			this.config.applyImageAdjustments(() -> this.frame.sendSelectedImage());
		}
	}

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
				Files.copy(file.toPath(), target.toPath());
			} catch (IOException e) {
				AlertHelper.showError(e.getLocalizedMessage());
				return;
			}
		}
		this.imageEditor.setValue(target.getName());
		this.imageEditor.setValue2("");
	}

	public final void copySelection() {
		getActiveActions().copyActions(null);
	}

	public final void pasteSelection() {
		getActiveActions().pasteActions(99999);
		getActiveActions().reloadItems();
	}

	public final void deleteSelection() {
		getActiveActions().deleteSelectedActions();
	}

	public final void selectAll() {
		getActiveActions().selectAllRows();
	}

	public final boolean isBusy() {
		for (Window window : Window.getWindows()) {
			if (window instanceof Stage && ((Stage) window).getOwner() == this.frame && window.isShowing()) {
				return true;
			}
		}
		return false;
	}

	public void dispose() {
		DesktopUtils.release(this.visualsPane);
		this.preview = null;
		this.config = null;
	}
}
