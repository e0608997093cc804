/*
 * Turns single clicks in the delete dialog's tree into a path stored on the dialog's selectedPath
 * field, which the dialog's delete button later reports. Clicking the root stores an empty path;
 * clicking a non-folder changes nothing.
 */
package app.core.folderpicker;

import app.core.options.FolderNode;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

final class DeleteFolderClickHandler implements EventHandler<MouseEvent> {
	private DeleteFolderDialog dialog;

	DeleteFolderClickHandler(DeleteFolderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handle(MouseEvent evt) {
		if (evt.getClickCount() == 1) {
			Node clickedNode = evt.getPickResult().getIntersectedNode();
			// A click counts only when it lands on a row's text, or on a cell whose text is not
			// blank, so clicks on empty rows below the tree are ignored.
			if (clickedNode instanceof Text || (clickedNode instanceof TreeCell
					&& ((TreeCell) clickedNode).getText() != null
					&& !((TreeCell) clickedNode).getText().trim().isEmpty())) {
				// Handle the click event on the tree item
				TreeItem<FolderNode> folder = dialog.tree.getSelectionModel().getSelectedItem();
				if (folder != null) {
					// The dialog builds its root item without a value, so a null value means the
					// root was picked and the empty string stands for it.
					if (folder == null || folder.getValue() == null) {
						System.out.println("Clicked on: ROOT");
						dialog.selectedPath = "";
						return;
					}

					System.out
							.println("Clicked on: " + folder.getValue().getName() + " | is folder? : " + folder.getValue().isFolder());

					// Non-folder items are skipped, leaving whatever path was chosen before in
					// place.
					if (folder.getValue().isFolder()) {
						dialog.selectedPath = folder.getValue().getPath();
						dialog.tree.getSelectionModel().select(folder);
					}
				}
			}
		}
	}
}
