/*
 * Checks that opening the main window leads to a backup folder for today under the auto backup
 * directory, holding the data files. It also checks that running DailyBackupThread again on the
 * same day copies no newer file and adds no second folder.
 */
package app.core.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.base.MainStage;
import app.core.dialogs2.AppPaths;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DailyBackupThreadTest {

	@Test
	void aStartMakesTodaysBackupAndALaterStartTheSameDayKeepsIt() throws Exception {
		Path data = TestData.useTempDataFolder();
		Files.writeString(data.resolve("before.txt"), "data");
		MainStage main = TestData.onFx(() -> new MainStage(false));
		File auto = new File(AppPaths.getBackupDirectory(), "auto");
		// Today's folder is named after the local date in yyyyMMdd form.
		File today = new File(auto, new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// Polls up to 100 times with 100 ms sleeps, about ten seconds in all, because the backup
		// shows up some time after the stage is built.
		for (int i = 0; i < 100 && !new File(today, "before.txt").exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(new File(today, "before.txt").exists());

		Files.writeString(data.resolve("after.txt"), "data");
		new DailyBackupThread().run();

		// after.txt was written only after today's folder existed, so its absence shows that the
		// second run left that folder as it was.
		assertFalse(new File(today, "after.txt").exists());
		// The auto directory must hold exactly one entry, today's folder.
		assertArrayEquals(new String[] { today.getName() }, auto.list());
		TestData.onFx(() -> {
			main.hide();
			return null;
		});
	}
}
