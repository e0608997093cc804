/*
 * Builds a tree of pages, where each node holds a title, optional JSON, a list of PageOption
 * entries and its child nodes, and gets a random numeric id when it is created. buildTreeItems
 * turns the children into JavaFX TreeItems recursively, descending only into nodes flagged
 * expanded. createIcon picks a 24-pixel icon file or a bundled fallback image. containsId and
 * findById search the same tree depth-first by id.
 */
package app.core.pages;

import app.core.dialogs2.AppPaths;
import app.state.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import org.json.JSONObject;

public class PageNode {

	
	// attributes
	private String title;
	/**
	 * Drives both buildTreeItems, which recurses only into expanded children, and the choice of
	 * fallback image in createIcon.
	 */
	private boolean expanded = false;
	/**
	 * File name relative to the icon directory; a blank name makes createIcon use a bundled image.
	 */
	private String iconName = "";

	private JSONObject json = null; // can be null

	// commands/data
	private ArrayList <PageOption> options = new ArrayList <PageOption> ();
	
	private ArrayList <PageNode> children = new ArrayList<PageNode>();

	private String description = "";
	
	private int id = 1;

	public PageNode () {
		// Ids are drawn from 0 to 9,999,999 and drawn again while PremadeControls already has a
		// button control with that id.
		Random r = new Random();
		// pick a random id that is not already used by a button control
		do {
			this.id = r.nextInt(10000000);
		} while (PremadeControls.getInstance().hasButtonControl(id));
	}

	public final int getId () {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final boolean isExpanded() {
		return expanded;
	}

	public final void setExpanded2(boolean expanded) {
		this.expanded = expanded;
	}

	public final void addChild (PageNode node) {
		this.children.add (node);
	}

	public final void addChildAtFront (PageNode node, int page) {
		this.children.add(0, node);
	}

	public final int childCount () {
		return this.children.size();
	}

	public final ArrayList<PageOption> getOptions() {
		return options;
	}
	
	public final JSONObject getJson() {
		return json;
	}

	public final void setJson(JSONObject json) {
		this.json = json;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void addOption (PageOption option) {
		this.options.add(option);
	}

	public final ImageView createIcon() {
		File iconFile = null;

		// A null or blank name leaves iconFile null, so the fallback branch below is taken.
		if (iconName != null && !iconName.isBlank()) {
			iconFile = new File (AppPaths.getIconDirectory() + File.separator + iconName);
		} 

		// The file must exist and its path must end in .png in any letter case; otherwise an
		// expanded node gets cat_run.png and any other node gets button_default_24.png.
		if (iconFile != null && iconFile.exists() && iconFile.getAbsolutePath().trim().toLowerCase().endsWith(".png")) {
			return new ImageView (ImageLoader.getInstance().getScaledImage(iconFile, 24, 24, Color.WHITE));
		}else {
			if (this.expanded) {
				return new ImageView (ImageLoader.getInstance().getImage("cat_run.png"));
			}else {
				return new ImageView (ImageLoader.getInstance().getImage("button_default_24.png"));
			}
		}
	}

	public final ArrayList<TreeItem <PageNode>> buildTreeItems (String searchText) {
		ArrayList<TreeItem<PageNode>> result = new ArrayList<TreeItem<PageNode>>();

		if (this.children != null) {

			for (PageNode child : children) {
				// An expanded child becomes an expanded TreeItem holding its own branches, but it
				// is added only when it yields at least one branch; a collapsed child is added as
				// a leaf item and its children are not visited.
				if (child.expanded) {
					TreeItem<PageNode> childTreeItem = new TreeItem<PageNode> (child);
					childTreeItem.setExpanded(true);
					
					ArrayList<TreeItem<PageNode>> childBranches = child.buildTreeItems(searchText);
					if (childBranches.size() > 0) {
						childTreeItem.getChildren().addAll(childBranches);
						result.add(childTreeItem);
					}
				}else {
					result.add(new TreeItem<PageNode> (child));
				}
			}
		}

		return result;
	}
	
	public final void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public final PageNode getFirstChild(int vpa) {
		if (this.children.size() > 0) {
			return this.children.get(0);
		}else {
			return null;
		}
	}

	public final boolean containsId(int id) {

		// Pre-order depth-first check: this node first, then each child subtree in list order.
		if (this.id == id) {
			return true;
		}else {
			for (PageNode childPage : this.children) {

				if (childPage.containsId(id)) {
					return true;
				}
			}
		}
		
		return false;
	}

	public final PageNode findById (int id) {
		
		// Same traversal as containsId, returning the first node whose id matches, or null when
		// none does.
		if (this.id == id) {
			return this;
		}else {

			PageNode y;

			for (PageNode childPage : this.children) {

				if ((y =  childPage.findById(id)) != null) {
					return y;
				}
			}
		}
		
		return null;
	}
}
