/*
 * A singleton that turns the ActionCatalog tree into Category objects and fills a TreeView root
 * from them. categories() builds these once and caches them. reload() clears both this cache and
 * the catalogue's, then rebuilds at once. The busy property is true while reload or populate runs.
 * populate matches the catalogue's main categories against the user's hidden list from Pref, then
 * lets each Category add its own branch under the root and the Favorites node.
 */
package app.core.actions;

import app.core.utilities.Pref;
import app.frames.Messages;
import app.state.ImageLoader;
import app.state.TextFlag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;

/** Builds the action picker's category tree from the action catalogue. */
public final class ActionService {
	/**
	 * Used both as the Favorites entry's id and as the key passed to Pref.isExpanded.
	 */
	private static final int FAVORITES_ID = 1;

	private static ActionService instance;

	private final ReadOnlyBooleanWrapper busy = new ReadOnlyBooleanWrapper(false);
	private ArrayList<Category> categories;

	private ActionService() {
	}

	public static synchronized ActionService getInstance() {
		if (instance == null) {
			instance = new ActionService();
		}
		return instance;
	}

	public final ReadOnlyBooleanProperty busyProperty() {
		return busy.getReadOnlyProperty();
	}

	public final synchronized void reload() {
		busy.set(true);
		// The catalogue must be cleared first. Otherwise categories() would rebuild from the old
		// cached map.
		ActionCatalog.reload();
		categories = null;
		categories();
		busy.set(false);
	}

	private synchronized ArrayList<Category> categories() {
		if (categories == null) {
			ArrayList<Category> built = new ArrayList<>();
			// Main categories and subcategories share one counter. General gets 10 with priority
			// -1. Its subcategories get 11 to 15 as both order and priority, because the arguments
			// are evaluated left to right, so order and order++ both yield the same value. Audio
			// then gets 16.
			int order = 10;
			for (Map.Entry<String, LinkedHashMap<String, ArrayList<ActionInfo>>> main : ActionCatalog.groups().entrySet()) {
				Category mainCategory = category(main.getKey(), order++, -1);
				for (Map.Entry<String, ArrayList<ActionInfo>> sub : main.getValue().entrySet()) {
					Category subCategory = category(sub.getKey(), order, order++);
					for (ActionInfo info : sub.getValue()) {
						// The first matching test wins. An entry supporting both mode 6 and mode 3
						// becomes a mode item only.
						if (info.supportsMode(6)) {
							subCategory.addModeItem(info);
						} else if (info.isEventAction()) {
							subCategory.addSecondaryItem(info);
						} else {
							subCategory.addPrimaryItem(info);
						}
					}
					subCategory.sortPrimaryItems();
					mainCategory.addSubCategory(subCategory);
				}
				built.add(mainCategory);
			}
			categories = built;
		}
		return categories;
	}

	private static Category category(String name, int order, int priority) {
		Category category = new Category();
		category.setName(name);
		category.setOrder(order);
		category.setPriority(priority);
		category.setIconName("cat_run.png");
		return category;
	}

	/** Fills the root with a Favorites branch and one branch per visible category holding the entries of that panel type matching the filter. */
	public final void populate(TreeItem<ActionInfo> root, String filter, int type, TreeView<ActionInfo> treeView) {
		busy.set(true);
		ArrayList<TextFlag> flags = ActionCatalog.actionsFor(type);
		// Type 6 reads the connector category list and every other type reads the action category
		// list. Both are comma-separated names to hide.
		String hidden = type == 6 ? Pref.getInstance().getConnectorCategories() : Pref.getInstance().getActionCategories();
		List<String> hiddenNames = Arrays.asList(hidden.split(","));
		for (TextFlag flag : flags) {
			// A flag stays visible unless a hidden name equals it ignoring case. Names are not
			// trimmed, so "General, Audio" hides "General" but not "Audio".
			flag.setFlag(hiddenNames.stream().noneMatch(flag.getText()::equalsIgnoreCase));
		}

		TreeItem<ActionInfo> favorites = new TreeItem<>(new ActionInfo(Messages.get("Favorites.title"), FAVORITES_ID,
				new ImageView(ImageLoader.getInstance().load("cat_run.png", 24, 24)), true));
		// Added first so that it is the root's first child. The categories can add entries to it
		// while they build.
		root.getChildren().add(favorites);
		for (Category category : categories()) {
			category.buildTree(treeView, root, filter, type, flags, favorites);
		}
		// An empty Favorites node is removed. Otherwise its expanded state is restored from Pref
		// by type.
		if (favorites.getChildren().isEmpty()) {
			root.getChildren().remove(favorites);
		} else {
			favorites.setExpanded(Pref.getInstance().isExpanded(type, FAVORITES_ID));
		}
		busy.set(false);
	}
}
