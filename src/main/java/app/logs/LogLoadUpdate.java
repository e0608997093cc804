/*
 * FX-thread step after the initial file read: it shows the text, scrolls to the end and starts
 * tailing, but only while the screen still has its log area.
 */
package app.logs;

final class LogLoadUpdate implements Runnable {

	private LogLoadTask task;
	private final String text;

	LogLoadUpdate(LogLoadTask task, String text) {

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
			task.screen.startTailing();
		}

	}
}
