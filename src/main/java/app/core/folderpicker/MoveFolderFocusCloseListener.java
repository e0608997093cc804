/*
 * Closes the move-folder dialog when the observed flag changes from true to false. A change from
 * false to true leaves the dialog open.
 */
package app.core.folderpicker;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class MoveFolderFocusCloseListener implements ChangeListener<Boolean> {
	private final MoveFolderDialog dialog;

	MoveFolderFocusCloseListener(MoveFolderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		if (oldValue) {
			dialog.close();
		}
	}
}
