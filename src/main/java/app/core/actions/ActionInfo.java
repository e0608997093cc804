/*
 * Holds one picker entry: a display name, an id, and either a tree role (category, header or
 * placeholder, with an optional icon) or an action class with constructor arguments and a type.
 * Which of these the entry is depends only on the constructor used. supportsMode reads a public
 * static IS_ALLOWED_IN set from the action class by reflection, and falls back to a fixed default
 * set when the class has none. Sorting and toString use only the name.
 */
package app.core.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.scene.image.ImageView;
import javafx.util.Pair;

public final class ActionInfo implements Comparable<ActionInfo> {
	/**
	 * These are the panel types allowed when the action class has no usable IS_ALLOWED_IN field.
	 */
	private static final Set<Integer> ACTION_MODES = new HashSet<>(Arrays.asList(0, 1, 4, 5));

	private final String name;
	private final int id;
	private ImageView icon;
	private boolean category;
	private boolean header;
	private boolean placeholder;
	private String description = "";
	/**
	 * Null for every constructor except the action one, which makes supportsMode false for all
	 * modes.
	 */
	private Class<?> actionClass;
	private Object[] arguments;
	private final ArrayList<Pair<String, Object>> properties = new ArrayList<>();
	private int type;

	/**
	 * Always marks a category, whatever the header flag is.
	 */
	public ActionInfo(String name, int id, ImageView icon, boolean header) {
		this.name = name;
		this.id = id;
		this.icon = icon;
		this.category = true;
		this.header = header;
	}

	public ActionInfo(String name, int id, String description) {
		this.name = name;
		this.id = id;
		this.description = description;
	}

	public ActionInfo(String name, int id, ImageView icon) {
		this.name = name;
		this.id = id;
		this.icon = icon;
		this.placeholder = true;
	}

	/**
	 * Stores the varargs array itself. A call with no trailing arguments stores a zero-length
	 * array, and type is 0 for every other constructor.
	 */
	public ActionInfo(String name, int id, int type, Class<?> actionClass, Object... arguments) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.actionClass = actionClass;
		this.arguments = arguments;
	}

	/** The catalogue entry of that name, or an entry without action class when there is none. */
	public static ActionInfo fromString(String name) {
		// The fallback entry has id -1 and no class, so it supports no mode.
		ActionInfo info = ActionCatalog.find(name);
		return info != null ? info : new ActionInfo(name, -1, "");
	}

	public final boolean isCategory() {
		return category;
	}

	public final boolean isHeader() {
		return header;
	}

	public final boolean isPlaceholder() {
		return placeholder;
	}

	/** Whether the action may be added to the list of that panel type, after the action class's IS_ALLOWED_IN. */
	public final boolean supportsMode(int mode) {
		if (actionClass == null) {
			return false;
		}
		try {
			// getField only finds public fields, including inherited ones. A missing field, or a
			// value that is not a Set, falls through to ACTION_MODES.
			Object allowed = actionClass.getField("IS_ALLOWED_IN").get(null);
			if (allowed instanceof Set) {
				// The mode is boxed to an Integer, so the set must hold Integers. With
				// IS_ALLOWED_IN = {3}, mode 3 gives true and mode 0 gives false. A class without
				// the field gives the reverse.
				return ((Set<?>) allowed).contains(mode);
			}
		} catch (ReflectiveOperationException e) {
		}
		return ACTION_MODES.contains(mode);
	}

	public final boolean isEventAction() {
		// Without IS_ALLOWED_IN this is false, because 3 is not among the defaults.
		return supportsMode(3);
	}

	public final String getName() {
		return name;
	}

	public final int getId() {
		return id;
	}

	public final int getType() {
		return type;
	}

	public final ImageView getIcon() {
		return icon;
	}

	public final String getDescription() {
		return description;
	}

	public final ActionInfo setDescription(String description) {
		this.description = description;
		return this;
	}

	public final Class<?> getActionClass() {
		return actionClass;
	}

	public final Object[] getArguments() {
		return arguments;
	}

	/**
	 * Returns the live list, which callers fill.
	 */
	public final ArrayList<Pair<String, Object>> getProperties() {
		return properties;
	}

	@Override
	public final int compareTo(ActionInfo other) {
		// The comparison ignores case, so two names that differ only in case compare as 0.
		return name.compareToIgnoreCase(other.name);
	}

	@Override
	public final String toString() {
		return name;
	}

	public final String toDebugString() {
		return "ActionInfo[name=" + name + ", id=" + id + ", type=" + type + ", class=" + (actionClass != null ? actionClass.getName() : "none")
				+ ", arguments=" + Arrays.toString(arguments) + ", properties=" + properties + "]";
	}
}
