/*
 * Immutable id and label pair for choice lists. Equality and hash use only the id, so two items
 * with the same id but different labels are equal. toString returns the label, which is what a
 * list control shows. The static lookups scan a list for an id.
 */
package app.core.model;

import java.util.List;

public final class ComboItem {

	private final int id;
	private final String label;

	public ComboItem(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public final int getId() {
		return id;
	}

	public final int getKey() {
		return getId();
	}

	public final int getValue() {
		return getId();
	}

	public final String getLabel() {
		return label;
	}

	public final String getText() {
		return getLabel();
	}

	/**
	 * Linear scan that returns the first item with a matching id. It returns null when nothing
	 * matches or the list is empty, and throws on a null list. findById and findByValue are the
	 * same lookup under other names.
	 */
	public static ComboItem find(int id, List<ComboItem> items) {
		for (ComboItem item : items) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	public static ComboItem findById(int id, List<ComboItem> items) {
		return find(id, items);
	}

	public static ComboItem findByValue(int id, List<ComboItem> items) {
		return find(id, items);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ComboItem && ((ComboItem) other).id == id;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(id);
	}

	@Override
	public String toString() {
		return label;
	}
}
