package app.core.options;

import app.core.model.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javafx.scene.control.TreeItem;

public final class FolderTree {
	private final File root;
	private final List<Page> pages;

	FolderTree(File root, Collection<Page> pages) {
		this.root = root;
		this.pages = new ArrayList<>(pages);
		this.pages.sort(Comparator.comparing(Page::getName, String.CASE_INSENSITIVE_ORDER));
	}

	public ArrayList<TreeItem<FolderNode>> getTreeItems() {
		return build(root, "", false);
	}

	public ArrayList<TreeItem<FolderNode>> buildTreeItems(String search) {
		return build(root, search, true);
	}

	private ArrayList<TreeItem<FolderNode>> build(File dir, String search, boolean withPages) {
		ArrayList<TreeItem<FolderNode>> items = new ArrayList<>();
		File[] dirs = dir.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
		if (dirs != null) {
			Arrays.sort(dirs, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
			for (File sub : dirs) {
				ArrayList<TreeItem<FolderNode>> children = build(sub, search, withPages);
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
		return dir.getAbsolutePath().substring(root.getAbsolutePath().length());
	}
}
