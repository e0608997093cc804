/*
 * Runnable that sets the download dialog's status to the localized installing text followed by the
 * asset name in quotes.
 */
package app.assets;

import app.frames.Messages;

final class InstallingStatusRunnable implements Runnable {
	private final AssetDownloadDialog dialog;

	InstallingStatusRunnable(AssetDownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.statusLabel.setText(Messages.get("Assets.lbl_installing") + " '" + dialog.assetName + "'...");
	}
}
