/*
 * Tests the file condition, line-count and remove-lines actions. Every action is serialized and
 * rebuilt through ActionFactory before use, so its settings must survive saving. Results are read
 * from StateRegistry, from ActionContext local values or from the file itself. An action that
 * never ran leaves its state unset.
 */
package app.modules.actions.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.dialogs2.ActionRunner;
import app.core.model.ActionContext;
import app.core.states.StateInfo;
import app.core.states.StateRegistry;
import app.custom.state.model.GlobalState;
import app.logic.control.blocks.ClickAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileActionsTest {

	/**
	 * JUnit gives each test a fresh empty directory.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	private static Action load(Action action) {
		return ActionFactory.create(action.serialize());
	}

	private static String value(String stateId) {
		StateInfo state = StateRegistry.getInstance().getState(stateId);
		// Returns null when no state with that id exists, which shows that the action writing it
		// never ran.
		return state == null ? null : state.getValue();
	}

	private Path write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text);
	}

	private static IfFileAction ifFile(Path file, int mode, String text) {
		IfFileAction condition = new IfFileAction();
		condition.setFilePath(file.toString());
		condition.setFileAction(mode);
		condition.setTextValue(text);
		return condition;
	}

	private static boolean matches(Path file, int mode, String text) {
		// Going by the assertions below, mode 1 matches the whole text ignoring case, mode 2
		// matches contained text and mode 3 checks that the file exists.
		return ((IfFileAction) load(ifFile(file, mode, text))).matches(new ActionContext());
	}

	private static FileLineCountAction lineCount(Path file, String stateId) {
		FileLineCountAction count = new FileLineCountAction();
		count.setValue("kF", file.toString());
		// The count is stored under this id, and a "$local{...}" id goes to the run's context
		// instead of the registry.
		count.setStoredFile(new GlobalState(stateId, stateId, "", 0));
		return count;
	}

	private static RemoveLineAction removeLines(Path file, String from, String to) {
		RemoveLineAction remove = new RemoveLineAction();
		remove.setValue("kF", file.toString());
		remove.setValue("kL1", from);
		remove.setValue("kL2", to);
		return remove;
	}

	@Test
	void fileConditionEqualsContainsAndExists() throws Exception {
		Path file = write("status.txt", "Streaming LIVE");
		StateRegistry.getInstance().setState("file.word", "LIVE");
		StateRegistry.getInstance().setState("file.name", "status.txt");

		assertTrue(matches(file, 1, "streaming live"));
		assertFalse(matches(file, 1, "Streaming"));
		// ${value:file.word} resolves to LIVE, which the file contains.
		assertTrue(matches(file, 2, "${value:file.word}"));
		assertFalse(matches(file, 2, "offline"));
		// Placeholders in the path are expanded too, so this path resolves to status.txt.
		assertTrue(matches(dir.resolve("${value:file.name}"), 3, ""));
		assertFalse(matches(dir.resolve("missing.txt"), 3, ""));
		ActionContext local = new ActionContext();
		local.put("$local{file}", "status.txt");
		assertTrue(((IfFileAction) load(ifFile(dir.resolve("$local{file}"), 3, ""))).matches(local));
	}

	@Test
	void runnerRunsOnlyTheBranchTheFileConditionPicks() throws Exception {
		Path file = write("flag.txt", "on");

		// Each run writes the line count of the one-line file into states named after the branch.
		// A branch that ran therefore leaves "1", and one that did not leaves null.
		for (String branch : new String[] { "if.true", "if.false", "if.disabled" }) {
			// "ON" matches the file text "on" ignoring case, and "off" does not.
			IfFileAction condition = ifFile(file, 1, branch.equals("if.false") ? "off" : "ON");
			condition.setEnabled(!branch.equals("if.disabled"));
			// Rows before the ClickAction run when the condition holds, and rows between it and
			// the ConditionNode run when it does not. The assertions show that a disabled
			// condition runs neither branch, while the row after the ConditionNode runs every
			// time.
			ActionRunner.run(List.of(load(condition), load(lineCount(file, branch + ".then")), load(new ClickAction()),
					load(lineCount(file, branch + ".else")), load(new ConditionNode()), load(lineCount(file, branch + ".after"))), null,
					new ActionContext());
		}

		assertEquals("1", value("if.true.then"));
		assertNull(value("if.true.else"));
		assertNull(value("if.false.then"));
		assertEquals("1", value("if.false.else"));
		assertNull(value("if.disabled.then"));
		assertNull(value("if.disabled.else"));
		for (String branch : new String[] { "if.true", "if.false", "if.disabled" }) {
			assertEquals("1", value(branch + ".after"), branch);
		}
	}

	@Test
	void lineCountGoesIntoTheNamedValueOrALocalValue() throws Exception {
		Path file = write("names.txt", "ann\nbob\ncy\n");
		ActionContext context = new ActionContext();

		ActionRunner.run(List.of(load(lineCount(file, "file.lines")), load(lineCount(file, "$local{lines}")),
				load(lineCount(dir.resolve("missing.txt"), "file.missing"))), null, context);

		// "ann\nbob\ncy\n" counts as 3 lines; the final newline adds no empty line.
		assertEquals("3", value("file.lines"));
		assertEquals("3", context.getLocalValue("$local{lines}"));
		// A missing file leaves the target state unset.
		assertNull(value("file.missing"));
	}

	@Test
	void removesTheLineRangeAndIgnoresANonNumberLine() throws Exception {
		Path file = write("queue.txt", "one\ntwo\nthree\nfour\n");
		StateRegistry.getInstance().setState("file.from", "2");

		ActionRunner.run(List.of(load(removeLines(file, "${value:file.from}", "3"))), null, new ActionContext());
		assertEquals(List.of("one", "four"), Files.readAllLines(file));

		// A start that is not a number leaves the file unchanged.
		ActionRunner.run(List.of(load(removeLines(file, "first", "1"))), null, new ActionContext());
		assertEquals(List.of("one", "four"), Files.readAllLines(file));
	}
}
