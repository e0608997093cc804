/*
 * Runnable that closes the given download dialog each time it runs.
 */
package app.assets;

final class DownloadDialogCloseRunnable implements Runnable {
	private final AssetDownloadDialog dialog;

	DownloadDialogCloseRunnable(AssetDownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.close();
	}
}
