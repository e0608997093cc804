/*
 * Writes through the shared Logger and reads its log file back to check line format, per-section
 * switches, log levels and size trimming. Every message carries the test instance's random id, so
 * matches can only come from the current test even though all tests share one file.
 */
package app.core.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoggerTest {
	private static final String SECTION = "LoggerTest";

	/**
	 * A fresh id for each test, because JUnit creates a new instance for each test method by
	 * default.
	 */
	private final String id = UUID.randomUUID().toString();
	private final Logger logger = Logger.getInstance();

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	@AfterEach
	void restore() {
		logger.setLogLevel(LogLevel.LOG_LEVEL_ALL);
		logger.setMaxLogSize(400000);
		logger.setLogging(SECTION, true);
	}

	@Test
	void logAppendsATimestampedLineWithSectionAndMessage() throws Exception {
		logger.setLogLevel(LogLevel.LOG_LEVEL_ALL);

		logger.log(SECTION, "written " + id);

		// Expects a date shaped as four, two and two digits, then INFO padded with spaces, the
		// section in brackets, and the message.
		assertTrue(lines().stream().anyMatch(l -> l.matches("\\d{4}-\\d{2}-\\d{2} .*INFO +\\[" + SECTION + "\\] written " + id)));
	}

	@Test
	void disabledSectionIsSkippedUnlessForced() throws Exception {
		logger.setLogging(SECTION, false);

		logger.log(SECTION, "skipped " + id);
		// The third argument writes the line even though the section is switched off.
		logger.log(SECTION, "forced " + id, true);

		String text = Files.readString(Logger.logFile);
		assertFalse(text.contains("skipped " + id));
		assertTrue(text.contains("forced " + id));
	}

	@Test
	void logLevelDecidesWhichLinesAreWritten() throws Exception {
		logger.setLogLevel(LogLevel.LOG_LEVEL_ERRORS_ONLY);
		// At the errors-only level, the plain log call is dropped and the error call is written.
		// At LOG_LEVEL_NONE, even the error is dropped.
		logger.log(SECTION, "info " + id);
		logger.error(SECTION, "error " + id);
		logger.setLogLevel(LogLevel.LOG_LEVEL_NONE);
		logger.error(SECTION, "silenced " + id);

		String text = Files.readString(Logger.logFile);
		assertFalse(text.contains("info " + id));
		assertTrue(text.contains("error " + id));
		assertFalse(text.contains("silenced " + id));
	}

	@Test
	void fileOverMaxSizeIsCutToItsLastWholeLines() throws Exception {
		logger.setLogLevel(LogLevel.LOG_LEVEL_ALL);
		logger.setMaxLogSize(4000);

		// Each message alone is over 40 characters, so a hundred lines pass the 4000-byte limit
		// and the file must be cut while they are written.
		for (int i = 0; i < 100; i++) {
			logger.log(SECTION, "line " + i + " " + id);
		}

		List<String> lines = lines();
		assertTrue(Files.size(Logger.logFile) <= 4000);
		// The first line still starts with a date, so the cut fell on a line boundary. The newest
		// line is kept exactly once and the oldest is gone.
		assertTrue(lines.get(0).matches("\\d{4}-\\d{2}-\\d{2} .*"), lines.get(0));
		assertEquals(1, lines.stream().filter(l -> l.endsWith("line 99 " + id)).count());
		assertFalse(lines.stream().anyMatch(l -> l.endsWith("line 0 " + id)));
	}

	private static List<String> lines() throws Exception {
		return Files.readAllLines(Logger.logFile);
	}
}
