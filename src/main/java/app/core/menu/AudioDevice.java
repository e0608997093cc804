/*
 * Builds a context menu of insertable dynamic-text values for an OptionSelectionListener. In
 * order, it holds a submenu of global states, then optionally the registered states grouped by
 * category, then the tag registry's categories as nested submenus. Each leaf item reports its
 * DynamicTextDefinition to the listener when clicked.
 */
package app.core.menu;

import app.core.actions.TagRegistry;
import app.core.dynamictext.Category;
import app.core.dynamictext.DynamicTextDefinition;
import app.core.option.OptionSelectionListener;
import app.core.states.ActionVariable;
import app.core.states.StateInfo;
import app.core.states.StateRegistry;
import app.core.theme.ThemeManager;
import app.custom.state.GlobalStateRegistry;
import app.custom.state.model.GlobalState;
import app.frames.Messages;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

public final class AudioDevice {

	private AudioDevice() {
	}

	public static ContextMenu createMenu(OptionSelectionListener listener, boolean includeStates) {
		ContextMenu menu = new ContextMenu();
		menu.getStyleClass().add("GenericContextMenu");
		menu.setStyle(ThemeManager.getInstance().getContextMenuStyle());

		Menu values = new Menu(Messages.get("MainStage.title_global_states"));
		for (GlobalState state : GlobalStateRegistry.getInstance().getStates()) {
			values.getItems().add(item(DynamicTextDefinition.create(new ActionVariable(state.getId(), state.getName())), listener));
		}
		// The global states submenu is added only when at least one global state exists.
		if (!values.getItems().isEmpty()) {
			menu.getItems().add(values);
		}

		if (includeStates) {
			Map<String, Menu> groups = new LinkedHashMap<>();
			for (StateInfo info : StateRegistry.getInstance().getStates()) {
				ActionVariable variable = info.getDefinition();
				// Skips states whose id is a global state, which already appear in their own
				// submenu, and states whose placeholder TagRegistry.find resolves.
				if (GlobalStateRegistry.getInstance().containsKey(variable.id) || TagRegistry.getInstance().find(variable.placeholder) != null) {
					continue;
				}
				// States with a blank category collect under the states label. LinkedHashMap keeps
				// groups in the order their first state appears, and Menu::new titles each new
				// group with its name.
				String group = variable.categoryName.isBlank() ? Messages.get("TextEditor.menu_states") : variable.categoryName;
				groups.computeIfAbsent(group, Menu::new).getItems().add(item(DynamicTextDefinition.create(variable), listener));
			}
			menu.getItems().addAll(groups.values());
		}

		// A top-level category is left out when it has no items and no non-empty subcategories.
		for (Category category : TagRegistry.getInstance().getCategories()) {
			Menu sub = categoryMenu(category, listener);
			if (!sub.getItems().isEmpty()) {
				menu.getItems().add(sub);
			}
		}
		return menu;
	}

	public static ContextMenu createOptionMenu(OptionSelectionListener listener, boolean includeStates) {
		return createMenu(listener, includeStates);
	}

	/**
	 * Recursive: nested categories come first, then this category's own items; a category whose
	 * menu ends up empty is dropped by its caller.
	 */
	private static Menu categoryMenu(Category category, OptionSelectionListener listener) {
		Menu menu = new Menu(category.getName());
		for (Category sub : category.getCategories()) {
			Menu subMenu = categoryMenu(sub, listener);
			if (!subMenu.getItems().isEmpty()) {
				menu.getItems().add(subMenu);
			}
		}
		for (DynamicTextDefinition definition : category.getItems()) {
			menu.getItems().add(item(definition, listener));
		}
		return menu;
	}

	private static MenuItem item(DynamicTextDefinition definition, OptionSelectionListener listener) {
		MenuItem item = new MenuItem(definition.getDisplayName());
		item.setOnAction(e -> listener.onClickedOption(definition));
		return item;
	}
}
