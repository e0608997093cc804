/*
 * A named node in a category tree that holds child categories, dynamic text definitions and an
 * array of pinned item names, empty by default. The getters hand out the live lists, so changes
 * made through them alter the category; addSubcategory and addItem are aliases.
 */
package app.core.dynamictext;

import java.util.ArrayList;
import java.util.List;

public class Category {

	private final String name;
	private final List<Category> categories = new ArrayList<>();
	private final List<DynamicTextDefinition> items = new ArrayList<>();
	private String[] pinnedItems = new String[0];

	public Category(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public List<DynamicTextDefinition> getItems() {
		return items;
	}

	public String[] getPinnedItems() {
		return pinnedItems;
	}

	public void setPinnedItems(String[] pinnedItems) {
		this.pinnedItems = pinnedItems;
	}

	public void addCategory(Category category) {
		categories.add(category);
	}

	public void addSubcategory(Category category) {
		addCategory(category);
	}

	public void addDefinition(DynamicTextDefinition definition) {
		items.add(definition);
	}

	public void addItem(DynamicTextDefinition definition) {
		addDefinition(definition);
	}
}
