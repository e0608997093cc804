/*
 * Shows an undecorated window that lists the folder tree so the user can pick a folder to delete.
 * The tree's children come from PageManager's folder tree, hung under a value-less root item that
 * DeleteFolderCell draws as "Root". DeleteFolderClickHandler writes the picked path into
 * selectedPath, and the delete button passes that value to the FolderSelectionListener, if one is
 * set, before closing. Cancel only closes the window. A DeleteFolderFocusCloseListener is
 * registered on the window's focused property.
 */
package app.core.folderpicker;

import app.core.options.FolderNode;
import app.core.options.FolderTree;
import app.core.options.PageManager;
import app.frames.Messages;
import app.state.Notification;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class DeleteFolderDialog extends Stage {
	private TreeItem<FolderNode> rootItem;
	protected TreeView<FolderNode> tree;

	private int width = 300;
	private int height = 300;
	private FolderSelectionListener listener;
	/**
	 * Package-private so the click handler can write it; it starts empty, the same value used for
	 * the root, so pressing delete without a pick reports "".
	 */
	String selectedPath = "";

	public DeleteFolderDialog(final int w, final int h, FolderSelectionListener listener) {
		this.width = w;
		this.height = h;
		this.listener = listener;

		this.initStyle(StageStyle.UNDECORATED);

		final StackPane root = new StackPane();
		Notification.applyStylesheets(root, this);

		final BorderPane borderPane = new BorderPane();
		VBox paneCenter = new VBox();

		// The centre pane gets the window height minus 50, leaving that space for the button row
		// at the bottom.
		Notification.setPaneHeight(paneCenter, height - 50);

		Label label = new Label(Messages.getString("PageSelector.select_folder_to_delete"));
		label.setStyle("-fx-text-fill: #ffffff;");
		Notification.setControlWidth(label, width - 10 - 10);
		VBox.setMargin(label, new Insets(10, 10, 0, 10));
		paneCenter.getChildren().add(label);

		// Clear any existing nodes
		if (rootItem != null) {
			rootItem.getChildren().clear();
		}

		// The root item has no FolderNode value; both the cell and the click handler rely on that
		// null to recognise the root.
		rootItem = new TreeItem<FolderNode>();
		rootItem.setExpanded(true);

		if (tree == null) {
			tree = new TreeView<FolderNode>(rootItem); // create new tree
			tree.getStyleClass().add("SelectableTreeView");
		}
		if (tree != null) {

			FolderTree folderTree = PageManager.getInstance().getFolderTree();
			// The folder tree's items become the root's direct children, so every top-level folder
			// is one level below "Root".
			rootItem.getChildren().addAll(folderTree.getTreeItems());
			tree.setRoot(rootItem);
		}

		tree.setShowRoot(true);
		VBox.setVgrow(tree, Priority.ALWAYS);
		VBox.setMargin(tree, new Insets(10, 10, 0, 10));

		tree.setCellFactory(tree -> new DeleteFolderCell(this));
		// The picked path follows mouse clicks rather than selection changes, so selecting a row
		// with the keyboard does not update selectedPath.
		tree.setOnMouseClicked(new DeleteFolderClickHandler(this));

		paneCenter.getChildren().add(tree);
		borderPane.setTop(paneCenter);

		// Button pane
		int cancelBtnWidth = (int) (width * 0.35);
		// Each button gets 35% of the width, and the cancel button's left margin takes the rest.
		// With a width of 300, each button is 105 wide and the margin is 90 - 20 = 70, so 70 + 105
		// + 10 + 105 + 10 adds up to exactly 300.
		int spacerWidth = (int) (width * 0.30) - 10 - 10;
		HBox paneBottom = new HBox();

		Notification.setPaneWidth(paneBottom, width);

		Button btnCancel = new Button(Messages.getString("General_cancel"));
		btnCancel.setStyle("-fx-background-color: #333333;" + "-fx-text-fill: #ffffff;");
		btnCancel.setOnAction((ActionEvent event) -> {
			close();
		});

		paneBottom.getChildren().add(btnCancel);
		Notification.setControlWidth(btnCancel, cancelBtnWidth);
		HBox.setMargin(btnCancel, new Insets(0, 10, 10, spacerWidth));

		Button btnMove = new Button(Messages.getString("ActionsMenu_delete_action"));
		btnMove.setStyle("-fx-background-color: #708090;" + "-fx-text-fill: #ffffff;");
		btnMove.setOnAction((ActionEvent event) -> {

			// Without a listener, the button just closes the window, and the chosen path is
			// dropped.
			if (listener != null) {
				listener.onFolderSelected(selectedPath);
			}

			close();
		});

		paneBottom.getChildren().add(btnMove);
		Notification.setControlWidth(btnMove, cancelBtnWidth);
		HBox.setMargin(btnMove, new Insets(0, 10, 10, 0));

		borderPane.setBottom(paneBottom);

		root.getChildren().add(borderPane);

		Scene scene = new Scene(root, w, h);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);

		focusedProperty().addListener(new DeleteFolderFocusCloseListener(this));
	}
}
