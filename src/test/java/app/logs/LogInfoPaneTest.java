/*
 * Checks that a log level forced by override is not written to preferences when the logs tab
 * changes another setting. The saved level is ERRORS_ONLY and the override is NONE. After the
 * pane's second combo box changes and the pane is disposed, the effective level is still NONE and
 * the saved preference is still ERRORS_ONLY.
 */
package app.logs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.TestData;
import app.core.logging.LogLevel;
import app.core.logging.Logger;
import app.core.utilities.Pref;

import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LogInfoPaneTest {

	@AfterEach
	void restore() {
		// Resets both the live and the saved level to ALL, so later tests log every line.
		Logger.getInstance().setLogLevel(LogLevel.LOG_LEVEL_ALL);
		Logger.getInstance().saveSettings();
	}

	@Test
	void theCommandLineLevelIsNotSavedByTheLogsTab() throws Exception {
		TestData.useTempDataFolder();
		Logger.getInstance().setLogLevel(LogLevel.LOG_LEVEL_ERRORS_ONLY);
		Logger.getInstance().saveSettings();
		Logger.getInstance().overrideLogLevel(LogLevel.LOG_LEVEL_NONE);

		TestData.onFx(() -> {
			LogInfoPane pane = new LogInfoPane();
			// Takes the second combo box in lookup order and selects index 2, which prompts the
			// pane to save its settings.
			ComboBox<?> size = (ComboBox<?>) pane.lookupAll(".combo-box").toArray()[1];
			size.getSelectionModel().select(2);
			pane.dispose();
			return null;
		});

		assertEquals(LogLevel.LOG_LEVEL_NONE, Logger.getInstance().getLogLevel());
		assertEquals("LOG_LEVEL_ERRORS_ONLY", Pref.getInstance().getString("logLevel"));
	}
}
