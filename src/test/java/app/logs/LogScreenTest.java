/*
 * Tests the log screen's filter, clear button and live updates. Lines are written through Logger,
 * and the screen's text area is polled until it shows the expected lines. Every line carries a
 * per-test random id, so lines left in the shared log file by other tests never match. Each test
 * opens the screen only after checking that its last line is shown. closeScreen disposes the
 * screen and turns regex filtering off again.
 */
package app.logs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import app.TestData;
import app.core.logging.LogLevel;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogScreenTest {
	private static final String SECTION = "LogScreenTest";

	private final String id = UUID.randomUUID().toString();
	private LogScreen screen;

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
		Pref.getInstance().setRegexFilter(false);
		Logger.getInstance().setLogLevel(LogLevel.LOG_LEVEL_ALL);
	}

	@AfterEach
	void closeScreen() throws Exception {
		if (screen != null) {
			TestData.onFx(() -> {
				screen.dispose();
				return null;
			});
		}
		Pref.getInstance().setRegexFilter(false);
	}

	@Test
	void plainFilterShowsOnlyLinesContainingTheTextIgnoringCase() throws Exception {
		log("alpha-" + id, "beta-" + id);
		open("beta-" + id);

		// The filter is upper-cased, so the match must ignore case.
		filter("ALPHA-" + id.toUpperCase());

		waitForView(v -> v.contains("alpha-" + id) && !v.contains("beta-" + id));
	}

	@Test
	void regexFilterShowsLinesMatchingThePattern() throws Exception {
		log("alpha-" + id, "beta-" + id, "gamma-" + id);
		open("gamma-" + id);

		TestData.onFx(() -> {
			// The "(.*)" button switches the filter to regex mode, where "|" below matches either
			// id line.
			find(Button.class, "(.*)").fire();
			return null;
		});
		filter("alpha-" + id + "|gamma-" + id);

		waitForView(v -> v.contains("alpha-" + id) && v.contains("gamma-" + id) && !v.contains("beta-" + id));
	}

	@Test
	void plainFilterTakesRegexCharactersLiterally() throws Exception {
		log("open(" + id, "close " + id);
		open("close " + id);

		// "open(" is not a valid regex, so this passes only if plain mode matches the text
		// literally.
		filter("open(" + id);

		waitForView(v -> v.contains("open(" + id) && !v.contains("close " + id));
	}

	@Test
	void linesLoggedWhileFilteredAreFilteredToo() throws Exception {
		log("alpha-" + id, "beta-" + id);
		open("beta-" + id);
		filter("alpha-" + id);
		waitForView(v -> v.contains("alpha-" + id) && !v.contains("beta-" + id));

		log("beta-" + id + " late", "alpha-" + id + " late");

		// Waits for the late alpha line, then checks that the same view lacks the late beta line.
		assertFalse(waitForView(v -> v.contains("alpha-" + id + " late")).contains("beta-" + id + " late"));
	}

	@Test
	void nonAsciiLinesLoggedAfterOpeningShowUnchanged() throws Exception {
		log("first-" + id);
		open("first-" + id);

		log("naïve café " + id);

		assertTrue(waitForView(v -> v.contains(" " + id)).contains("naïve café " + id));
	}

	@Test
	void clearButtonEmptiesTheLogFileAndTheView() throws Exception {
		log("cleared-" + id);
		open("cleared-" + id);

		TestData.onFx(() -> {
			find(Button.class, Messages.get("Logs.button_label_clear_log")).fire();
			return null;
		});

		// Checked right after the click, with no waiting, for both the file and the view.
		assertFalse(Files.readString(Logger.logFile).contains("cleared-" + id));
		assertFalse(TestData.onFx(() -> screen.logArea.getText()).contains("cleared-" + id));
	}

	@Test
	void linesLoggedAfterClearingShowInTheView() throws Exception {
		// Fifty long lines make the file much longer before clearing than after, and a line logged
		// after the clear must still appear.
		for (int i = 0; i < 50; i++) {
			log("padding line " + i + " of a log that was long before it was cleared " + id);
		}
		open("padding line 49 of a log that was long before it was cleared " + id);
		TestData.onFx(() -> {
			find(Button.class, Messages.get("Logs.button_label_clear_log")).fire();
			return null;
		});

		log("after-clear-" + id);

		waitForView(v -> v.contains("after-clear-" + id));
	}

	private static void log(String... lines) {
		for (String line : lines) {
			Logger.getInstance().log(SECTION, line);
		}
	}

	private void open(String lastLine) throws Exception {
		screen = TestData.onFx(LogScreen::new);
		waitForView(v -> v.contains(lastLine));
	}

	private void filter(String text) throws Exception {
		TestData.onFx(() -> {
			find(TextField.class, null).setText(text);
			return null;
		});
	}

	/**
	 * Breadth-first search of the scene graph. With null text the first node of the type wins;
	 * otherwise only a Button whose text equals it. If nothing matches, the test fails.
	 */
	private <T extends Node> T find(Class<T> type, String text) {
		List<Node> nodes = new ArrayList<>(List.of(screen));
		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);
			if (type.isInstance(node) && (text == null || node instanceof Button b && text.equals(b.getText()))) {
				return type.cast(node);
			}
			if (node instanceof Parent parent) {
				nodes.addAll(parent.getChildrenUnmodifiable());
			}
		}
		return fail("no " + type.getSimpleName() + " " + text + " in the log screen");
	}

	private String waitForView(Predicate<String> wanted) throws Exception {
		// Polls every 100 ms for up to 15 seconds and returns the matching text, so callers can
		// make further checks on that same view.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			String view = TestData.onFx(() -> screen.logArea.getText());
			if (wanted.test(view)) {
				return view;
			}
			Thread.sleep(100);
		}
		return fail("the log view never showed the expected lines");
	}
}
