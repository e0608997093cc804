/*
 * Listens to a tree item's expanded flag, copies each new value into the Category, then scrolls
 * the tree to the category's first visible item.
 */
package app.core.actions;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

final class CategoryExpansionListener implements ChangeListener<Boolean> {
	private final Category category;
	private final TreeView<ActionInfo> treeView;

	CategoryExpansionListener(Category category, TreeItem<ActionInfo> item, TreeView<ActionInfo> treeView) {
		this.category = category;
		this.treeView = treeView;
	}

	@Override
	public final void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		this.category.setExpanded(newValue);
		TreeItem<ActionInfo> first = this.category.getFirstVisibleTreeItem(this.treeView);
		if (first != null) {
			// runLater defers the scroll until the current change notification has returned. The
			// row index is looked up only when the scroll runs. When there is no visible item,
			// there is no scroll.
			Platform.runLater(() -> this.treeView.scrollTo(this.treeView.getRow(first)));
		}
	}
}
