package app.hue;

final class EClosure7 implements Runnable {
	private final ConnectingStage stage;

	EClosure7(ConnectingStage stage) {
		this.stage = stage;
	}

	@Override
	public final void run() {
		this.stage.close();
	}
}
