/*
 * Checks the Apple system action on two paths. Off macOS, running it must raise an alert headed
 * "No Apple Script found", found by scanning open windows and then dismissed with OK. An action
 * stored with command 7 must show 7 selected in the first combo box of its settings view.
 */
package app.apple.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import app.TestData;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.dialogs2.ActionRunner;
import app.core.model.ActionContext;
import app.core.model.ComboItem;
import app.state.SystemTrayHelper;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class AppleSystemActionTest {

	@Test
	void withoutAppleScriptTheUserIsToldNoneWasFound() throws Exception {
		// Skipped on macOS, where this alert is not expected.
		assumeFalse(SystemTrayHelper.isMac(), "AppleScript is there on macOS");
		TestData.useTempDataFolder();
		TestData.startFx();
		AppleSystemAction volumeUp = new AppleSystemAction();
		volumeUp.setVolumeCode(1);

		ActionRunner.run(List.of(ActionFactory.create(volumeUp.serialize())), null, new ActionContext());

		DialogPane alert = null;
		// Polls on the JavaFX thread up to 50 times, 100 ms apart, since the alert may appear
		// after the runner returns.
		for (int i = 0; i < 50 && alert == null; i++) {
			alert = TestData.onFx(AppleSystemActionTest::shownAlert);
			if (alert == null) {
				Thread.sleep(100);
			}
		}
		assertNotNull(alert, "no 'No Apple Script found' alert was shown");
		DialogPane shown = alert;
		TestData.onFx(() -> {
			((Button) shown.lookupButton(ButtonType.OK)).fire();
			return null;
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	void aStoredMusicCommandIsShownInItsSettings() throws Exception {
		TestData.useTempDataFolder();
		AppleSystemAction play = new AppleSystemAction();
		play.setVolumeCode(7);
		Action stored = ActionFactory.create(play.serialize());

		// The settings view is built on the JavaFX thread, and the first combo box in it is taken
		// as the command selector.
		ComboBox<ComboItem> command = (ComboBox<ComboItem>) TestData.onFx(() -> stored.buildView(400, 2, 2, 10, 10)).lookup(".combo-box");

		assertEquals(7, command.getValue().getKey());
	}

	private static DialogPane shownAlert() {
		for (Window window : Window.getWindows()) {
			// Hidden windows and windows without a scene are skipped.
			Node pane = window.isShowing() && window.getScene() != null ? window.getScene().getRoot().lookup(".dialog-pane") : null;
			if (pane instanceof DialogPane && "No Apple Script found".equals(((DialogPane) pane).getHeaderText())) {
				return (DialogPane) pane;
			}
		}
		return null;
	}
}
