/*
 * Closes the delete-folder dialog when the observed flag changes from true to false. A change from
 * false to true leaves the dialog open.
 */
package app.core.folderpicker;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class DeleteFolderFocusCloseListener implements ChangeListener<Boolean> {
	private final DeleteFolderDialog dialog;

	DeleteFolderFocusCloseListener(DeleteFolderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		if (oldValue) {
			dialog.close();
		}
	}
}
