/*
 * Singleton registry of dynamic-text categories, which are searched by tag and used to expand tags
 * in text. Definitions are gathered depth-first through nested subcategories for each call.
 * replaceTags resolves every definition's tag first and then substitutes $local{...} expressions
 * from an action context. The copy-on-write list lets readers iterate while categories are
 * registered.
 */
package app.core.actions;

import app.core.dynamictext.Category;
import app.core.dynamictext.DynamicTextDefinition;
import app.core.model.ActionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TagRegistry {

	private static TagRegistry instance;

	private final List<Category> categories = new CopyOnWriteArrayList<>();

	private TagRegistry() {
	}

	public static synchronized TagRegistry getInstance() {
		if (instance == null) {
			instance = new TagRegistry();
		}
		return instance;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public synchronized void registerCategory(Category category) {
		// Any category with the same name is dropped first, so registering again replaces it
		// instead of adding a duplicate.
		categories.removeIf(c -> c.getName().equals(category.getName()));
		categories.add(category);
	}

	public void addCategory(Category category) {
		registerCategory(category);
	}

	/**
	 * Returns the first definition, in collection order, whose tag matches exactly; otherwise
	 * returns null.
	 */
	public DynamicTextDefinition find(String tag) {
		for (DynamicTextDefinition definition : definitions()) {
			if (tag.equals(definition.getTag())) {
				return definition;
			}
		}
		return null;
	}

	public DynamicTextDefinition findFactory(String tag) {
		return find(tag);
	}

	public DynamicTextDefinition getTag(String tag) {
		return find(tag);
	}

	public String replaceTags(String text, ActionContext ctx) {
		if (text == null) {
			return "";
		}
		for (DynamicTextDefinition definition : definitions()) {
			// Stops once a pass changes nothing, so a tag that resolves to itself cannot loop
			// forever.
			while (text.contains(definition.getTag())) {
				String resolved = definition.resolve(text);
				if (resolved.equals(text)) {
					break;
				}
				text = resolved;
			}
		}
		// Without a context, $local expressions stay in the text.
		int start = ctx != null ? text.indexOf("$local{") : -1;
		while (start >= 0) {
			int end = text.indexOf('}', start);
			if (end < 0) {
				break;
			}
			String expression = text.substring(start, end + 1);
			String value = ctx.getLocalValue(expression);
			if (value != null) {
				text = text.substring(0, start) + value + text.substring(end + 1);
				// The next search starts after the inserted value, so a value is never rescanned.
				// For example, replacing "$local{x}" at index 5 with "ab" sets end to 6.
				end = start + value.length() - 1;
			}
			start = text.indexOf("$local{", end + 1);
		}
		return text;
	}

	private List<DynamicTextDefinition> definitions() {
		List<DynamicTextDefinition> definitions = new ArrayList<>();
		collect(categories, definitions);
		return definitions;
	}

	private static void collect(List<Category> from, List<DynamicTextDefinition> into) {
		for (Category category : from) {
			into.addAll(category.getItems());
			collect(category.getCategories(), into);
		}
	}
}
