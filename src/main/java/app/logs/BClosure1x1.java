package app.logs;

final class BClosure1x1 implements Runnable {

	private BClosure task;
	private final String text;

	BClosure1x1(BClosure task, String text) {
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
