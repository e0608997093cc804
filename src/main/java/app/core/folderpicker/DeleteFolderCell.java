/*
 * Draws each row of the delete-folder tree: empty rows are blank, the value-less root reads
 * "Root", and folder nodes show a 20x20 closed-folder icon beside their name.
 */
package app.core.folderpicker;

import app.core.options.FolderNode;
import app.state.ImageLoader;

import javafx.scene.control.TreeCell;
import javafx.scene.image.ImageView;

final class DeleteFolderCell extends TreeCell<FolderNode> {
	DeleteFolderCell(DeleteFolderDialog dialog) {
	}

	@Override
	public void updateItem(FolderNode item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText("");
			setGraphic(null);
		} else {
			// The graphic is cleared before the checks because cells are reused, so a non-folder
			// row would otherwise keep an earlier folder's icon.
			setGraphic(null);
			if (item == null) {
				setText("Root");
			} else {
				if (item.isFolder()) {
					setGraphic(new ImageView(ImageLoader.getInstance().getImage("ic_folder_closed_light.png", 20, 20)));
				}

				setText(item.getName());
			}
		}
	}
}
