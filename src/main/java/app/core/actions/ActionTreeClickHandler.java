/*
 * Turns single clicks on the action tree into actions. A category or header row toggles open or
 * closed, a secondary-button click on any other row opens the panel's context menu, and a primary
 * click passes the row's ActionInfo to the panel's search listener. Clicks less than 400 ms after
 * panel.lastUpdated are ignored, and the panel is refreshed after each click that passes that
 * check.
 */
package app.core.actions;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

final class ActionTreeClickHandler implements EventHandler<MouseEvent> {
	private TouchActionPanel panel;
	
	ActionTreeClickHandler(TouchActionPanel touchactionpanel)
	{
		super();
		panel=touchactionpanel;
	}
	
	@Override
	public final void handle(
			MouseEvent mouseevent
			)
	{
		if(mouseevent.getClickCount() == 1
				&& System.currentTimeMillis() - panel.lastUpdated >= 400L
				)
		{
			System.err.println("Clicked item");
			Node node=mouseevent
					.getPickResult()
					.getIntersectedNode();
			// Only a hit on text, or on a cell that shows text, counts. Clicks on empty space
			// below the rows do nothing but refresh the panel.
			if(node instanceof Text ||
					((node instanceof TreeCell) &&
							((TreeCell)node).getText() != null))
			{
				TreeItem<ActionInfo> treeitem;
				// The row comes from the tree's selection model rather than from the hit node, so
				// it is whichever row the tree selected for this click.
				if((treeitem=
						panel.treeView
						.getSelectionModel()
						.getSelectedItem()) != null)
				{
					if(treeitem.getValue()
							.isCategory() ||
							treeitem.getValue()
							.isHeader())
					{
						if(treeitem.getValue()
								.isHeader())
							treeitem.setExpanded(!treeitem.isExpanded());
						else
							treeitem.setExpanded(!treeitem.isExpanded());
					}
					else if(mouseevent.getButton()
							== MouseButton.SECONDARY)
						panel.showContextMenu(treeitem.getValue());
					else if(panel.searchListener!=null)
						panel.searchListener.onActionSelected(treeitem.getValue());
					// Clearing the selection means the next click acts only on a row the tree
					// selects for that click.
					panel.treeView.getSelectionModel().clearSelection();
				}
			}
			panel.refresh();
			}
		}
}
