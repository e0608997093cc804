/*
 * Shows two side-by-side trees of the page folders, each built from the PageManager folder tree
 * with its own cell factory and click handler. Each tree has its own hidden root, so top-level
 * folders appear as the first rows. Both trees grow to share the width of the row.
 */
package app.editor.grid.tree;

import app.core.options.FolderNode;
import app.core.options.PageManager;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class FolderTree extends HBox {
	TreeView<FolderNode> treeView;
	TreeView<FolderNode> altTreeView;
	FolderNode selectedNode;
	FolderNode selectedNodeAlt;

	public FolderTree() {
		treeView = createTree();
		treeView.setCellFactory(tree -> new FolderTreeCell(this));
		treeView.setOnMouseClicked(new FolderTreeClickHandler(this));
		altTreeView = createTree();
		altTreeView.setCellFactory(tree -> new AltFolderTreeCell(this));
		altTreeView.setOnMouseClicked(new AltFolderTreeClickHandler(this));
		getChildren().addAll(treeView, altTreeView);
	}

	private static TreeView<FolderNode> createTree() {
		TreeItem<FolderNode> root = new TreeItem<>();
		root.getChildren().addAll(PageManager.getInstance().getFolderTree().buildTreeItems(""));
		TreeView<FolderNode> tree = new TreeView<>(root);
		tree.setShowRoot(false);
		tree.getStyleClass().add("SelectableTreeView");
		HBox.setHgrow(tree, Priority.ALWAYS);
		return tree;
	}
}
