package app.frames;

/**
 * Wraps the stage's refresh() so it can be handed on wherever a Runnable is expected.
 */
final class InitialRefreshRunnable implements Runnable {
	private final FlowEditorStage stage;

	InitialRefreshRunnable(FlowEditorStage stage) {
		this.stage = stage;
	}

	@Override
	public final void run() {
		this.stage.refresh();
	}
}
