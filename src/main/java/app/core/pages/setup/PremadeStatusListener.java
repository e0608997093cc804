/*
 * Copies each new non-null string from the observed value, such as a task's message, into the
 * dialog's status label, and does nothing while that label is still null.
 */
package app.core.pages.setup;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class PremadeStatusListener implements ChangeListener<String> {

	private final PremadeUpdateDialog dialog;

	PremadeStatusListener(PremadeUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		if (dialog.statusLabel != null && newValue != null) {
			dialog.statusLabel.setText(newValue);
		}
	}
}
