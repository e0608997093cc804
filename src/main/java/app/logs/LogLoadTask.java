package app.logs;

import app.core.logging.Logger;
import app.state.FileUtils2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * Initial load of the log file.
 */
final class LogLoadTask extends Task<String> {

	LogScreen screen;

	LogLoadTask(LogScreen screen) {
		this.screen = screen;
	}

	@Override
	protected String call() throws Exception {
		// readOffset counts UTF-8 bytes, not chars, because tailing seeks by byte: "héllo" is 5
		// chars but 6 bytes.
		String text = FileUtils2.readFile(
				Logger.logFile.toFile().getAbsolutePath(),
				Charset.forName("UTF-8")
		);
		// remember how much was read, tailing continues from there
		screen.readOffset = text.getBytes(StandardCharsets.UTF_8).length;
		Platform.runLater(new LogLoadUpdate(this, text));
		return null;
	}
}
