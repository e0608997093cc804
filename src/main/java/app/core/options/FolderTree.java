/*
 * Builds JavaFX tree items that mirror the pages directory. Each level lists subfolders first,
 * sorted case-insensitively and skipping names starting with ".", then optionally the pages whose
 * folder matches, in name order. Node paths are relative to root, the same form Page.getFolder
 * returns, which is how pages are matched to folders. With a search string, a folder stays only if
 * its name or something below it matches, and it is shown expanded.
 */
package app.core.options;

import app.core.model.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import java.util.function.Consumer;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

public final class FolderTree {
	private final File root;
	private final List<Page> pages;

	/**
	 * Copies and sorts the pages once, so later changes to PageManager's map are not seen by this
	 * tree.
	 */
	FolderTree(File root, Collection<Page> pages) {
		this.root = root;
		this.pages = new ArrayList<>(pages);
		this.pages.sort(Comparator.comparing(Page::getName, String.CASE_INSENSITIVE_ORDER));
	}

	public ArrayList<TreeItem<FolderNode>> getTreeItems() {
		// Folders only, with no search filter.
		return build(root, "", false);
	}

	public TreeView<FolderNode> createFolderPicker(Consumer<String> onSelect) {
		TreeItem<FolderNode> rootItem = new TreeItem<>();
		rootItem.setExpanded(true);
		rootItem.getChildren().addAll(getTreeItems());
		TreeView<FolderNode> tree = new TreeView<>(rootItem);
		tree.getStyleClass().add("SelectableTreeView");
		tree.setCellFactory(view -> new TreeCell<FolderNode>() {
			@Override
			public void updateItem(FolderNode item, boolean empty) {
				super.updateItem(item, empty);
				// The root item has no value, so it shows as "Root"; empty cells get blank text.
				setText(empty ? "" : item == null ? "Root" : item.getName());
			}
		});
		// Selecting the root or clearing the selection passes "", the root folder's relative path;
		// otherwise the node's own path is passed.
		tree.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) ->
				onSelect.accept(newItem == null || newItem.getValue() == null ? "" : newItem.getValue().getPath()));
		// Fires the listener right away with "", so the caller starts with a defined choice.
		tree.getSelectionModel().select(rootItem);
		return tree;
	}

	public ArrayList<TreeItem<FolderNode>> buildTreeItems(String search) {
		// search is matched with contains against lowercased names, so it must already be
		// lowercase; "" matches everything.
		return build(root, search, true);
	}

	private ArrayList<TreeItem<FolderNode>> build(File dir, String search, boolean withPages) {
		ArrayList<TreeItem<FolderNode>> items = new ArrayList<>();
		File[] dirs = dir.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
		if (dirs != null) {
			Arrays.sort(dirs, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
			for (File sub : dirs) {
				ArrayList<TreeItem<FolderNode>> children = build(sub, search, withPages);
				// Pruning example: with search "work", a folder "Archive" with no matching
				// descendants is dropped, while "Workspace" stays even if it is empty.
				if (!search.isEmpty() && children.isEmpty() && !sub.getName().toLowerCase().contains(search)) {
					continue;
				}
				FolderNode node = new FolderNode();
				node.setFolder(true);
				node.setTitle(sub.getName());
				node.setPath(relativePath(sub));
				TreeItem<FolderNode> item = new TreeItem<>(node);
				item.getChildren().addAll(children);
				item.setExpanded(!search.isEmpty());
				items.add(item);
			}
		}
		if (withPages) {
			String folder = relativePath(dir);
			for (Page page : pages) {
				// Root pages match because the root's relative path is "" and Page.getFolder gives
				// "" for "/main.tml".
				if (page.getFolder().equalsIgnoreCase(folder) && page.getName().toLowerCase().contains(search)) {
					FolderNode node = new FolderNode();
					node.setTitle(page.getName());
					node.setPath(page.getPath());
					items.add(new TreeItem<>(node));
				}
			}
		}
		return items;
	}

	private String relativePath(File dir) {
		// Strips root's absolute path: root itself gives "", and a subfolder gives e.g. "/Work",
		// matching getFolder of "/Work/a.tml".
		return dir.getAbsolutePath().substring(root.getAbsolutePath().length());
	}
}
