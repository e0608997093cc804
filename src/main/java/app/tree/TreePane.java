/*
 * Builds the flow template panel: a folder tree on the left, a table of the chosen folder's flows
 * in the center, and a title bar with an add button. currentPath holds the chosen folder;
 * selecting a tree node updates it and refills the table from FlowRegistry, while reload rebuilds
 * the tree from the registry's folders. The table's selection is mirrored into items, which the
 * context menu uses to decide whether a move covers one flow or every selected one. Edits run on a
 * copy in FlowEditorStage and reach the registry through its save callback.
 */
package app.tree;

import app.core.dialogs.AlertHelper;
import app.core.mode.ActionAddMode;
import app.core.theme.ThemeManager;
import app.frames.FlowEditorStage;
import app.frames.ListDialog;
import app.frames.Messages;
import app.state.Mouse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/** The flow templates: a folder tree, the flows of the chosen folder, and the means to add, edit, move and delete them. */
public final class TreePane extends BorderPane {
	/**
	 * The context menu last shown, kept so a new right-click hides it first.
	 */
	ContextMenu activeMenu;
	/**
	 * Mirror of the table's selected flows, rebuilt on each selection change and emptied whenever
	 * the table is refilled.
	 */
	final ArrayList<Flow> items = new ArrayList<>();
	/**
	 * Folder shown in the table; "" is the root and nested folders use '/'.
	 */
	String currentPath = "";

	private final TreeView<String> folderTree = new TreeView<>();
	private final TableView<Flow> table = new TableView<>();

	public TreePane() {
		getStyleClass().add("panel");
		setStyle(ThemeManager.getInstance().getStyle());
		setPadding(new Insets(10));

		Label title = new Label(Messages.get("MainStage.title_flow_templates"));
		title.getStyleClass().add("panelSubTitle");
		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		Button addButton = new Button("+");
		addButton.setOnAction(new AddMenuHandler(this, addButton));
		HBox bar = new HBox(10, title, spacer, addButton);
		BorderPane.setMargin(bar, new Insets(0, 0, 10, 0));
		setTop(bar);

		this.folderTree.setPrefWidth(220);
		this.folderTree.setCellFactory(view -> new TreeCell<String>() {
			@Override
			protected void updateItem(String path, boolean empty) {
				super.updateItem(path, empty);
				// Cells show only the last path segment, e.g. "a/b" shows "b"; the root "" shows
				// the localized root label.
				setText(empty || path == null ? null : path.isEmpty() ? Messages.get("Flows.root_folder") : path.substring(path.lastIndexOf('/') + 1));
			}
		});
		this.folderTree.getSelectionModel().selectedItemProperty().addListener((o, old, selected) -> {
			// Skipping an unchanged path avoids a second refill when reload reselects the current
			// folder.
			if (selected != null && !selected.getValue().equals(this.currentPath)) {
				this.currentPath = selected.getValue();
				showFlows();
			}
		});
		BorderPane.setMargin(this.folderTree, new Insets(0, 10, 0, 0));
		setLeft(this.folderTree);

		TableColumn<Flow, String> nameColumn = new TableColumn<>(Messages.get("Flows.column_name"));
		nameColumn.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getName()));
		nameColumn.setPrefWidth(300);
		TableColumn<Flow, Number> sizeColumn = new TableColumn<>(Messages.get("Flows.column_actions"));
		sizeColumn.setCellValueFactory(cell -> new SimpleIntegerProperty(cell.getValue().getActions().size()));
		this.table.getColumns().add(nameColumn);
		this.table.getColumns().add(sizeColumn);
		this.table.setPlaceholder(new Label(Messages.get("Flows.no_flows")));
		this.table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		this.table.getSelectionModel().getSelectedItems().addListener((ListChangeListener<Flow>) change -> {
			// Rebuilt from the whole selection on every change rather than from the change's
			// additions and removals.
			this.items.clear();
			this.items.addAll(this.table.getSelectionModel().getSelectedItems());
		});
		this.table.setRowFactory(view -> {
			FlowHighlightRow row = new FlowHighlightRow(this);
			row.setOnMouseClicked(e -> {
				// Clicks on empty filler rows have no item and are ignored.
				if (row.getItem() == null) {
					return;
				}
				// A primary double click edits the row's flow; a secondary click opens the context
				// menu for it.
				if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2) {
					openEditor(row.getItem());
				} else if (e.getButton() == MouseButton.SECONDARY) {
					showMenu(row.getItem());
				}
			});
			return row;
		});
		setCenter(this.table);

		reload();
	}

	/** Re-reads the folders and the flows of the current folder. */
	public final void reload() {
		// Relies on getFolders listing parents first, so each parent node already exists when a
		// child is attached, e.g. "a/b" goes under "a" and "a" under "".
		HashMap<String, TreeItem<String>> nodes = new HashMap<>();
		TreeItem<String> selected = null;
		for (String path : FlowRegistry.getInstance().getFolders()) {
			TreeItem<String> node = new TreeItem<>(path);
			node.setExpanded(true);
			nodes.put(path, node);
			if (!path.isEmpty()) {
				nodes.get(path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "").getChildren().add(node);
			}
			if (path.equals(this.currentPath)) {
				selected = node;
			}
		}
		// If the current folder is no longer listed, the view falls back to the root.
		if (selected == null) {
			this.currentPath = "";
			selected = nodes.get("");
		}
		this.folderTree.setRoot(nodes.get(""));
		this.folderTree.getSelectionModel().select(selected);
		// Called here because the selection listener skips the refill when the selected path
		// equals currentPath.
		showFlows();
	}

	private void showFlows() {
		this.items.clear();
		this.table.getItems().setAll(FlowRegistry.getInstance().getFlows(this.currentPath));
		// Cells read the name and action count once into plain properties, so refresh makes them
		// pick up edited values.
		this.table.refresh();
	}

	public final void notifyChanged() {
		reload();
	}

	/** Opens the flow editor on a copy of the flow (a new flow in the current folder when null) and stores what it saves. */
	final void openEditor(Flow flow) {
		// An existing flow keeps its folder; a new one goes into the folder shown now, captured
		// before the editor opens.
		String folder = flow != null ? FlowRegistry.getInstance().getFolder(flow) : this.currentPath;
		// The editor works on a JSON copy, so its changes reach the stored flow only through the
		// save callback.
		Flow copy = flow != null ? Flow.fromJson(flow.toJson()) : null;
		FlowEditorStage editor = new FlowEditorStage(copy, ActionAddMode.FOR_FLOWS, (id, name, event, trigger, cooldown, info, cooldownTime, lane) -> {
			Flow saved = flow != null ? flow : new Flow(id, name, null);
			// A new flow whose editor id is already registered gets a fresh one, so it does not
			// replace another flow.
			if (flow == null && FlowRegistry.getInstance().getFlow(id) != null) {
				saved.assignNewId();
			}
			saved.setName(name);
			// Copied into a new list so the flow does not share the editor's collection.
			saved.setActions(new ArrayList<>(trigger));
			FlowRegistry.getInstance().saveFlow(saved, folder);
			notifyChanged();
		});
		// The owner is set only while the pane is in a scene; otherwise the editor opens unowned.
		if (getScene() != null) {
			editor.initOwner(getScene().getWindow());
		}
		editor.show();
	}

	final void addFolder() {
		TextInputDialog dialog = new TextInputDialog();
		dialog.setTitle(Messages.get("Generic.label_add_folder"));
		dialog.setHeaderText(null);
		dialog.setContentText(Messages.get("Flows.label_folder_name"));
		Optional<String> name = dialog.showAndWait();
		// Blank names and names holding '/' or '\\' are rejected, as a separator would make nested
		// folders; the name is trimmed afterwards.
		if (name.isPresent() && !name.get().isBlank() && !name.get().contains("/") && !name.get().contains("\\")) {
			FlowRegistry.getInstance().createFolder(this.currentPath, name.get().trim());
			reload();
		}
	}

	private void showMenu(Flow flow) {
		if (this.activeMenu != null) {
			this.activeMenu.hide();
		}
		ContextMenu menu = new ContextMenu();
		menu.getStyleClass().add("GenericContextMenu");
		menu.setStyle(ThemeManager.getInstance().getStyle());

		MenuItem edit = new MenuItem(Messages.get("Flows.menu_edit"));
		edit.setOnAction(e -> openEditor(flow));
		MenuItem move = new MenuItem(Messages.get("Flows.menu_move"));
		// All selected flows (null) move only when several are selected and the clicked one is
		// among them; e.g. three selected and a right-click on one moves all three, otherwise only
		// the clicked flow moves.
		move.setOnAction(e -> chooseFolder(this.items.size() > 1 && this.items.contains(flow) ? null : flow));
		MenuItem delete = new MenuItem(Messages.get("Flows.menu_delete"));
		delete.getStyleClass().add("menuItemRedHover");
		delete.setOnAction(e -> {
			// Deletes only the clicked flow, after confirmation, whatever else is selected.
			if (AlertHelper.confirm(Messages.get("Flows.msg_delete_flow", flow.getName()))) {
				FlowRegistry.getInstance().remove(flow);
				notifyChanged();
			}
		});
		menu.getItems().addAll(edit, move, delete);
		menu.show(this, Mouse.getMouseX(), Mouse.getMouseY());
		this.activeMenu = menu;
	}

	/** Asks for the target folder, then moves the flow, or every selected flow when null. */
	private void chooseFolder(Flow flow) {
		ArrayList<String> folders = new ArrayList<>();
		for (String path : FlowRegistry.getInstance().getFolders()) {
			// A leading '/' is shown so the root appears as "/" and "a/b" as "/a/b"; substring(1)
			// below strips it again.
			folders.add("/" + path);
		}
		ListDialog dialog = new ListDialog(300, 300, "#2a2a2a", "#4b4b4b", folders, path -> new MoveFlowListener(this, flow).onPathChosen(path.substring(1)));
		dialog.initOwner(getScene().getWindow());
		dialog.setX(Mouse.getMouseX());
		dialog.setY(Mouse.getMouseY());
		dialog.show();
	}
}
