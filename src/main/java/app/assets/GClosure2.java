package app.assets;

final class GClosure2 implements Runnable {
	private final AssetDownloadDialog dialog;

	GClosure2(AssetDownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.close();
	}
}
