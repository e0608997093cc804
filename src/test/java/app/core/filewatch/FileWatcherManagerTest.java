/*
 * Starts the file watcher and registers a file by posting a FileEntry on the event bus. It then
 * rewrites the file until a FileTarget comes back on the same bus. That change is evaluated by two
 * round-tripped OnFileChangeAction triggers: one names the file through a state value, the other
 * names a different file.
 */
package app.core.filewatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.TestData;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.model.ActionContext;
import app.core.states.StateRegistry;
import app.filechange.action.OnFileChangeAction;
import app.filechange.model.FileEntry;
import app.filechange.model.FileTarget;
import app.state.EventBusHolder;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileWatcherManagerTest {

	@TempDir
	Path dir;

	public static final class Changes {
		/**
		 * Filled by the bus subscriber and drained by the test with a timed poll.
		 */
		final BlockingQueue<FileTarget> posted = new LinkedBlockingQueue<>();

		@Subscribe
		public void on(FileTarget target) {
			posted.add(target);
		}
	}

	private static Action fileTrigger(Path path) {
		OnFileChangeAction trigger = new OnFileChangeAction();
		trigger.setFilePath(path.toString());
		// The trigger is rebuilt from its serialized form, as a saved trigger would be loaded.
		return ActionFactory.create(trigger.serialize());
	}

	@Test
	void watchedFileChangeIsPostedAndMatchedByItsTrigger() throws Exception {
		TestData.useTempDataFolder();
		Path file = Files.writeString(dir.resolve("score.txt"), "0");
		StateRegistry.getInstance().setState("watch.file", "score.txt");
		Changes changes = new Changes();
		EventBusHolder.getBus().register(changes);
		FileTarget changed = null;
		try {
			FileWatcherManager.getInstance();
			EventBusHolder.getBus().post(new FileEntry("Score event", file.toString(), false));
			// Each of up to 50 rewrites gets its own 200 ms wait for a posted change, about ten
			// seconds in all.
			for (int i = 1; i <= 50 && changed == null; i++) {
				Files.writeString(file, String.valueOf(i));
				changed = changes.posted.poll(200, TimeUnit.MILLISECONDS);
			}
		} finally {
			// Unregistered in finally so the subscriber does not outlive the test on the shared
			// bus.
			EventBusHolder.getBus().unregister(changes);
		}

		assertNotNull(changed, "no change of " + file + " was posted");
		// Through the state set above, ${value:watch.file} resolves to score.txt, so this
		// trigger's evaluate gives 1. A trigger on other.txt gives 2.
		assertEquals(1, fileTrigger(dir.resolve("${value:watch.file}")).evaluate(changed, null, -1, -1, new ActionContext(), null));
		assertEquals(2, fileTrigger(dir.resolve("other.txt")).evaluate(changed, null, -1, -1, new ActionContext(), null));
	}
}
