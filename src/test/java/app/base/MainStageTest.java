/*
 * Drives the main window through its scene graph. A shared MainStage is opened once for the class
 * on a temporary data folder and is hidden after the last test. One test switches tabs and checks
 * that only the selected tab holds content. The other walks the settings menu to the backup item,
 * then checks the alert it shows and the dated backup folder on disk. Every scene access goes
 * through TestData.onFx, and popup windows are found by polling Window.getWindows through
 * TestData.waitFor.
 */
package app.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.core.dialogs2.AppPaths;
import app.frames.Messages;
import app.help.GuidesAndHelpPane;
import app.help.HelpInfoPane;
import app.logs.LogInfoPane;
import app.logs.LogScreen;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainStageTest {
	/**
	 * Both tests share this window, so each one acts on whatever tab or popup the other left
	 * behind.
	 */
	private static MainStage main;

	@BeforeAll
	static void openMainWindow() throws Exception {
		// The data folder is switched before the window opens, so the pages and backup folders the
		// backup test reads are the temporary ones.
		TestData.useTempDataFolder();
		main = TestData.openMainWindow();
	}

	@AfterAll
	static void closeMainWindow() throws Exception {
		TestData.onFx(() -> {
			main.hide();
			return null;
		});
	}

	@Test
	void selectingATabLoadsItsPanesAndUnloadsThePreviousOne() throws Exception {
		TabPane tabs = TestData.onFx(() -> (TabPane) main.getScene().lookup(".MainMenuTabPane"));

		BorderPane logs = TestData.onFx(() -> {
			// In this tab order, index 6 holds the log screen and index 5 the help screen. The
			// content is read in the same call that selects the tab.
			tabs.getSelectionModel().select(6);
			return (BorderPane) tabs.getTabs().get(6).getContent();
		});
		assertInstanceOf(LogScreen.class, logs.getCenter());
		assertInstanceOf(LogInfoPane.class, logs.getRight());
		// Once tab 6 is selected, tab 0 has no content, so a tab out of view is unloaded.
		assertNull(TestData.onFx(() -> tabs.getTabs().get(0).getContent()));

		// Kept from the first selection so its children can be checked after the tab's content has
		// been replaced.
		LogScreen logScreen = (LogScreen) logs.getCenter();
		BorderPane help = TestData.onFx(() -> {
			tabs.getSelectionModel().select(5);
			return (BorderPane) tabs.getTabs().get(5).getContent();
		});
		assertInstanceOf(GuidesAndHelpPane.class, help.getCenter());
		assertInstanceOf(HelpInfoPane.class, help.getRight());
		assertNull(TestData.onFx(() -> tabs.getTabs().get(6).getContent()));
		// The old LogScreen instance is emptied, not only detached from its tab.
		assertTrue(TestData.onFx(() -> logScreen.getChildren().isEmpty()));
	}

	@Test
	void createBackupMenuCopiesTheDataFolderIntoADatedFolder() throws Exception {
		// A random UUID makes the text unique to this run, so a match in the copy can only come
		// from this write.
		String content = "marker " + UUID.randomUUID();
		Files.writeString(Path.of(AppPaths.getPagesDir(), "backup-marker.tml"), content);

		TestData.onFx(() -> {
			((Button) main.getScene().lookup(".settingsButton")).fire();
			return null;
		});
		// The settings button opens a ContextMenu window. The backup item is picked by its
		// localized text, so the test follows whatever message bundle is active.
		MenuItem createBackup = TestData.waitFor(() -> Window.getWindows().stream()
				.filter(w -> w instanceof ContextMenu && w.isShowing())
				.flatMap(w -> ((ContextMenu) w).getItems().stream())
				.filter(i -> Messages.get("MainFrame.MenuItem_create_backup").equals(i.getText()))
				.findFirst().orElse(null));
		TestData.onFx(() -> {
			// The popup is hidden before the item fires, as happens when the item is clicked.
			createBackup.getParentPopup().hide();
			createBackup.fire();
			return null;
		});

		String done = Messages.get("SettingsStage.backup_succesful");
		String failed = Messages.get("SettingsStage.could_not_create_backup_error");
		// Waiting for either the success text or the failure text means a failed backup shows up
		// as an unequal message at the assertion, not as a wait that never ends.
		DialogPane alert = TestData.waitFor(() -> Window.getWindows().stream()
				.filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
				.map(w -> (DialogPane) w.getScene().getRoot())
				.filter(p -> done.equals(p.getContentText()) || failed.equals(p.getContentText()))
				.findFirst().orElse(null));
		TestData.onFx(() -> {
			((Button) alert.lookupButton(ButtonType.OK)).fire();
			return null;
		});
		assertEquals(done, alert.getContentText());

		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		// BASIC_ISO_DATE gives eight digits (year, month, day) with no separators. The folder name
		// must be that, a dash and six more digits, and exactly one folder may match.
		File[] dated = new File(AppPaths.getBackupDirectory()).listFiles(f -> f.getName().matches(today + "-\\d{6}"));
		assertEquals(1, dated.length);
		assertEquals(content, Files.readString(dated[0].toPath().resolve("pages").resolve("backup-marker.tml")));
	}

}
