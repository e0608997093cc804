package app.assets;

import app.frames.Messages;

final class GClosure3x1 implements Runnable {
	private final AssetDownloadDialog dialog;

	GClosure3x1(AssetDownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.statusLabel.setText(Messages.get("Assets.lbl_installing") + " '" + dialog.assetName + "'...");
	}
}
