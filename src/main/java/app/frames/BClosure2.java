package app.frames;

final class BClosure2 implements Runnable {
	private final FlowEditorStage stage;

	BClosure2(FlowEditorStage stage) {
		this.stage = stage;
	}

	@Override
	public final void run() {
		this.stage.refresh();
	}
}
