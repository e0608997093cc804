package app.hue;

final class EClosure4 implements Runnable {
	private final ConnectingStage stage;
	private final String status;

	EClosure4(ConnectingStage stage, String status) {
		this.stage = stage;
		this.status = status;
	}

	@Override
	public final void run() {
		this.stage.statusLabel.setText(this.status);
	}
}
