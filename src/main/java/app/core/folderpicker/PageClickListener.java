/*
 * Handles single clicks on the picker's tree. A click on a row's text either reports a page path
 * and closes the window, or opens or shuts a folder. It acts on the tree's current selection
 * rather than on the picked node itself.
 */
package app.core.folderpicker;

import app.core.options.FolderNode;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

final class PageClickListener implements EventHandler<MouseEvent>
{
    private PageSelector owner;

    PageClickListener(PageSelector cl)
    {
        this.owner = cl;
    }

    @Override
    public final void handle(MouseEvent event)
    {
        MouseEvent ev = event;

        if (ev.getClickCount() == 1)
        {
            Node clickedNode = ev.getPickResult().getIntersectedNode();

            // Only a click on a label, or on a cell with non-blank text, counts, so empty rows,
            // whose text is set to an empty string, do nothing.
            if (clickedNode instanceof Text || (clickedNode instanceof TreeCell && ((TreeCell<?>) clickedNode).getText() != null && !((TreeCell<?>) clickedNode).getText().trim().isEmpty()))
            {
                @SuppressWarnings("unchecked")
                TreeItem<FolderNode> selectedItem = this.owner.pageTree.getSelectionModel().getSelectedItem();

                if (selectedItem != null)
                {
                    if (selectedItem.getValue().isFolder() == false)
                    {
                        if (this.owner.listener != null)
                        {
                            // The listener may be null; a page click then only closes the window.
                            this.owner.listener.onPagePathSelected(selectedItem.getValue().getPath());
                        }

                        this.owner.close();
                    }
                    else
                    {
                        selectedItem.setExpanded(!selectedItem.isExpanded());
                    }

                    // Selection is cleared after each handled click so no row stays selected
                    // between clicks.
                    this.owner.pageTree.getSelectionModel().clearSelection();
                }
            }
        }
    }
}
