/*
 * Runs on the FX thread to replace the log area's content with the given text, append a space and
 * scroll to the bottom. It does nothing once the screen is disposed.
 */
package app.logs;

final class FilteredLogUpdateRunnable implements Runnable {

	private FilteredLogLoadRunnable task;
	private final String text;

	FilteredLogUpdateRunnable(FilteredLogLoadRunnable task, String text) {
		this.task = task;
		this.text = text;
	}

	@Override
	public void run() {
		if (task.screen.logArea != null) {
			task.screen.logArea.clear();
			task.screen.logArea.setText(text);
			task.screen.logArea.appendText(" ");
			task.screen.logArea.setScrollTop(Double.MAX_VALUE);
		}

	}
}
