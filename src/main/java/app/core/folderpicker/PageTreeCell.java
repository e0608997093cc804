package app.core.folderpicker;

import app.core.options.FolderNode;
import app.state.ImageLoader;

import javafx.scene.control.TreeCell;
import javafx.scene.image.ImageView;

/**
 * Shows a 20x20 folder or page icon next to the item title.
 */
final class PageTreeCell extends TreeCell<FolderNode>
{
    PageTreeCell(PageSelector cl)
    {
        // No-op.
    }

    @Override
    public final void updateItem(FolderNode item, boolean empty)
    {
        super.updateItem(item, empty);

        // Cells are reused, so an empty cell must drop the text and icon of its earlier item.
        if (empty)
        {
            setText("");

            setGraphic(null);

            return;
        }

        // Set the icon based on whether the item represents a folder or a page
        if (item.isFolder())
        {
            // Use a folder icon
            setGraphic(new ImageView(ImageLoader.getInstance().getImage("ic_folder_closed_light.png", 20, 20)));
        }
        else if (item.isPage())
        {
            // Use a page icon
            setGraphic(new ImageView(ImageLoader.getInstance().getImage("ic_page_light.png", 20, 20)));
        }

        // Set the text to display the title of the item
        setText(item.getTitle());
    }
}
