/*
 * Runnable that sets the stage's status label to the text given at construction, so the update can
 * be queued as a task.
 */
package app.hue;

final class StatusLabelUpdater implements Runnable {
	private final ConnectingStage stage;
	private final String status;

	StatusLabelUpdater(ConnectingStage stage, String status) {
		this.stage = stage;
		this.status = status;
	}

	@Override
	public final void run() {
		this.stage.statusLabel.setText(this.status);
	}
}
