/*
 * Drives the HTTP POST dialog through a flow editor on the JavaFX thread. Text is typed into its
 * inputs and saved, then checked after a serialize-and-reload round trip. The dialog is then
 * reopened for the added action to confirm the stored header shows, and that a changed URL is
 * saved while the body stays.
 */
package app.action.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.TestData;
import app.core.actions.ActionFactory;
import app.core.actions.ActionInfo;
import app.core.dialogs.AlertHelper;
import app.core.mode.ActionAddMode;
import app.frames.FlowEditorStage;
import app.frames.Messages;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class AddHttpGetActionStageTest {

	/**
	 * Inputs come in scene-graph lookup order, which the index-based entries below depend on.
	 */
	private static List<TextInputControl> fields(AddHttpGetActionStage dialog) {
		return dialog.getScene().getRoot().lookupAll(".text-input").stream().map(n -> (TextInputControl) n).collect(Collectors.toList());
	}

	private static AddHttpGetActionStage dialog() {
		// Takes the first showing dialog of this type; get throws if none is open.
		return (AddHttpGetActionStage) Window.getWindows().stream().filter(w -> w instanceof AddHttpGetActionStage && w.isShowing()).findFirst().get();
	}

	private static void save(AddHttpGetActionStage dialog) {
		// Every button whose text equals the localized save label is fired.
		dialog.getScene().getRoot().lookupAll(".button").stream().filter(b -> Messages.get("General_save").equals(((Button) b).getText()))
				.forEach(b -> ((Button) b).fire());
	}

	@Test
	void postEnteredInTheDialogIsAddedSavedAndEditedAgain() throws Exception {
		TestData.useTempDataFolder();
		FlowEditorStage editor = TestData.onFx(() -> {
			FlowEditorStage stage = new FlowEditorStage(null, ActionAddMode.FOR_FLOWS, (id, name, event, trigger, cooldown, info, time, lane) -> {
			});
			stage.show();
			stage.getTriggerActions().addAction(ActionInfo.fromString(Messages.get("Actions.http_post")));
			AddHttpGetActionStage dialog = dialog();
			List<TextInputControl> fields = fields(dialog);
			// Ten values by input position: URL, auth, content type, header name and value, empty
			// inputs at indexes 5 to 8, then the body at index 9.
			String[] entered = {"http://127.0.0.1/scene/${value:h7.scene}", "Bearer t0ken", "application/json", "X-Scene", "${value:h7.scene}", "", "", "",
					"", "{\"scene\":\"${value:h7.scene}\"}"};
			for (int i = 0; i < entered.length; i++) {
				fields.get(i).setText(entered[i]);
			}
			save(dialog);
			return stage;
		});

		HttpPostAction added = (HttpPostAction) editor.getTriggerActions().getActions().get(0);
		// Reloading from the serialized form checks that the values survive storage, not just the
		// live object.
		HttpPostAction reloaded = (HttpPostAction) ActionFactory.create(added.serialize());
		assertEquals("http://127.0.0.1/scene/${value:h7.scene}", reloaded.getPostUrl());
		assertEquals("Bearer t0ken", reloaded.getHeaderAuth());
		assertEquals("application/json", reloaded.getContentType());
		assertEquals("X-Scene", reloaded.getCustomHeaderDesc1());
		assertEquals("${value:h7.scene}", reloaded.getCustomHeaderValue1());
		assertEquals("{\"scene\":\"${value:h7.scene}\"}", reloaded.getData());

		TestData.onFx(() -> {
			// Reopens the editor on the same action object, so the URL change is asserted on that
			// object directly.
			AlertHelper.openEditor(added, editor);
			AddHttpGetActionStage dialog = dialog();
			assertEquals("Bearer t0ken", fields(dialog).get(1).getText());
			fields(dialog).get(0).setText("http://127.0.0.1/other");
			save(dialog);
			editor.close();
			return null;
		});
		assertEquals("http://127.0.0.1/other", added.getPostUrl());
		assertEquals("{\"scene\":\"${value:h7.scene}\"}", added.getData());
	}
}
