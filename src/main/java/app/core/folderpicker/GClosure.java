package app.core.folderpicker;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class GClosure implements ChangeListener<Boolean> {
	private final DeleteFolderDialog dialog;

	GClosure(DeleteFolderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		if (oldValue) {
			dialog.close();
		}
	}
}
