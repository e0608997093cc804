/*
 * Handles clicks on a TreePane's add button by building a themed context menu with two entries,
 * add flow and add folder. Their handlers receive this object as their link back to the pane. The
 * shown menu is stored in the TreePane's shared activeMenu field, so the next click first hides
 * and clears it.
 */
package app.tree;

import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.state.Mouse;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

// 赋予TreePane的添加按钮行为
final class AddMenuHandler implements EventHandler<ActionEvent> {
	private final Button anchor;
	/**
	 * Package-private so the add-flow and add-folder handlers built here can reach the TreePane
	 * through this object.
	 */
	final TreePane outer;

	AddMenuHandler(final TreePane outer, final Button anchor) {
		this.outer = outer;
		this.anchor = anchor;
	}

	@Override
	public final void handle(final ActionEvent event) {
		// close a menu that is still open before showing a new one
		if (this.outer.activeMenu != null) {
			this.outer.activeMenu.hide();
			this.outer.activeMenu = null;
		}
		final ContextMenu menu = new ContextMenu();
		menu.getStyleClass().add("GenericContextMenu");
		menu.setStyle(ThemeManager.getInstance().getStyle());
		final MenuItem addFlowItem = new MenuItem();
		addFlowItem.setText(Messages.get("Flows.label_add_flow"));
		addFlowItem.setOnAction(new AddFlowHandler(this));
		menu.getItems().add(addFlowItem);
		final MenuItem addFolderItem = new MenuItem();
		addFolderItem.setText(Messages.get("Generic.label_add_folder"));
		addFolderItem.setOnAction(new AddFolderHandler(this));
		menu.getItems().add(addFolderItem);
		// The menu is owned by the add button and opens at the screen coordinates reported by
		// Mouse.getMouseX and getMouseY.
		menu.show(this.anchor, Mouse.getMouseX(),
				Mouse.getMouseY());
		this.outer.activeMenu = menu;
	}
}
