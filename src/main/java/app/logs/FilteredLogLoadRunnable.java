/*
 * Rereads the whole log file, keeps the lines that match the screen's current filter and hands the
 * joined result to the JavaFX thread for display. A line matches on a case-insensitive substring
 * test, or on a regex find when regex mode is on, and a blank filter keeps every line. A read
 * failure is logged and nothing is shown.
 */
package app.logs;

import app.core.logging.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javafx.application.Platform;

final class FilteredLogLoadRunnable implements Runnable {

	LogScreen screen;

	FilteredLogLoadRunnable(LogScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		// Filter and mode are read once at the start, so a change made while the file is being
		// scanned only takes effect on the next run.
		String filter = screen.filterText;
		boolean regex = screen.regexMode;
		byte[] data;
		try {
			data = Files.readAllBytes(Logger.logFile);
		} catch (IOException e) {
			Logger.getInstance().error("System", "Could not read the log file: " + e.getMessage());
			return;
		}
		Pattern pattern = null;
		if (regex && !filter.isBlank()) {
			try {
				pattern = Pattern.compile(filter);
			} catch (PatternSyntaxException e) {
				// An invalid pattern ends the run without logging, leaving the shown text as it
				// was.
				return;
			}
		}
		StringBuilder text = new StringBuilder();
		for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
			boolean keep = filter.isBlank() || (pattern != null ? pattern.matcher(line).find() : line.toLowerCase().contains(filter.toLowerCase()));
			if (keep) {
				text.append(line).append("\n");
			}
		}
		// readOffset becomes the byte count of this snapshot, for example 5120 for a 5120-byte
		// file, no matter how many lines the filter kept.
		screen.readOffset = data.length;
		Platform.runLater(new FilteredLogUpdateRunnable(this, text.toString()));
	}
}
