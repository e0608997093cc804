/*
 * Runnable that closes its ConnectingStage when run, so the close can be handed off as a task.
 */
package app.hue;

final class CloseStageRunnable implements Runnable {
	private final ConnectingStage stage;

	CloseStageRunnable(ConnectingStage stage) {
		this.stage = stage;
	}

	@Override
	public final void run() {
		this.stage.close();
	}
}
