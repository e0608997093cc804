/*
 * Change listener that copies each new status message into the download dialog's status label, so
 * the label follows the observed value.
 */
package app.assets;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class DownloadMessageListener implements ChangeListener<String> {
	private final AssetDownloadDialog dialog;

	DownloadMessageListener(AssetDownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		dialog.statusLabel.setText(newValue);
	}
}
