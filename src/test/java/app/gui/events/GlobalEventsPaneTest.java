/*
 * Builds a global event end to end through its editor. The event is named, set to react to value
 * changes of a new state with target 5, and given an HTTP GET to a local server. After saving, the
 * test checks the table and events.json, and checks that setting the value to 5 sends exactly one
 * request with the value filled in. After deleting and confirming, the event leaves the table and
 * the file, and setting the value again sends nothing. all returns the first node of a type in
 * lookup order, or fails.
 */
package app.gui.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import app.TestData;
import app.action.http.HttpGetAction;
import app.core.actions.ActionInfo;
import app.core.dialogs2.AppPaths;
import app.core.editor.DarkTextField;
import app.core.editor.DropdownField;
import app.core.states.StateRegistry;
import app.custom.state.GlobalStateRegistry;
import app.custom.state.dialog.PickerDialog;
import app.custom.state.model.GlobalState;
import app.flows.events.GlobalEvent;
import app.frames.FlowEditorStage;
import app.frames.Messages;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class GlobalEventsPaneTest {

	@Test
	@SuppressWarnings("unchecked")
	void eventMadeInTheEditorIsSavedFiresOnItsValueAndStopsWhenDeleted() throws Exception {
		TestData.useTempDataFolder();
		// The scheduler is started before the event exists, so the saved event can react to
		// changes of the value.
		GlobalEventsScheduler.start();
		// The nanoTime suffix keeps the state id distinct from any other state in the registry.
		String valueId = "score-" + System.nanoTime();
		GlobalStateRegistry.getInstance().addState(new GlobalState(valueId, "Score " + valueId, "0", 0));
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		HttpServer server = TestData.listen(received);
		try {
			GlobalEventsPane pane = TestData.onFx(() -> {
				GlobalEventsPane created = new GlobalEventsPane();
				((Button) created.lookup(".button")).fire();
				return created;
			});
			FlowEditorStage editor = TestData.waitFor(() -> (FlowEditorStage) Window.getWindows().stream().filter(w -> w instanceof FlowEditorStage && w.isShowing())
					.findFirst().orElse(null));
			TestData.onFx(() -> {
				all(editor.getScene().getRoot(), DarkTextField.class).setText("Score reached");
				ComboBox<ActionInfo> events = all(editor.getScene().getRoot(), ComboBox.class);
				// The event type is chosen by its localized name.
				events.setValue(events.getItems().stream().filter(i -> i.getName().equals(Messages.get("Events.global_value_changes"))).findFirst().get());
				// Every Button child of the first DropdownField in the setup node is fired, which
				// opens the picker.
				all((Parent) editor.getEventSetupNode(), DropdownField.class).getChildren().stream().filter(n -> n instanceof Button)
						.forEach(n -> ((Button) n).fire());
				return null;
			});
			PickerDialog picker = TestData.waitFor(() -> (PickerDialog) Window.getWindows().stream().filter(w -> w instanceof PickerDialog && w.isShowing())
					.findFirst().orElse(null));
			TestData.onFx(() -> {
				ListView<GlobalState> list = all(picker.getScene().getRoot(), ListView.class);
				list.getSelectionModel().select(list.getItems().stream().filter(s -> s.getId().equals(valueId)).findFirst().get());
				// A primary click on the list after the selection confirms the chosen state.
				list.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false,
						false, false, true, null));
				((Parent) editor.getEventSetupNode()).lookupAll(".text-field").stream().map(n -> (TextField) n).filter(TextField::isEditable)
						.findFirst().get().setText("5");
				HttpGetAction get = new HttpGetAction();
				// The URL holds a ${value:id} placeholder for the state, and the request is
				// expected to arrive as /score?v=5.
				get.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/score?v=${value:" + valueId + "}");
				editor.addAction(get);
				editor.getScene().getRoot().lookupAll(".button").stream().filter(b -> Messages.get("General_save").equals(((Button) b).getText()))
						.forEach(b -> ((Button) b).fire());
				return null;
			});

			assertFalse(TestData.onFx(editor::isShowing));
			assertTrue(TestData.onFx(() -> ((TableView<GlobalEvent>) pane.lookup(".table-view")).getItems().stream().anyMatch(e -> e.getName().equals("Score reached"))));
			Path saved = Path.of(AppPaths.getDataDirectory(), "events.json");
			assertTrue(Files.readString(saved).contains("Score reached"));
			// Only the change to 5 meets the target, so exactly one request comes; the 500 ms poll
			// shows that no second one follows.
			StateRegistry.getInstance().setState(valueId, "4");
			StateRegistry.getInstance().setState(valueId, "5");
			assertEquals("/score?v=5", received.poll(10, TimeUnit.SECONDS));
			assertNull(received.poll(500, TimeUnit.MILLISECONDS));

			// Posted with runLater because delete opens a confirmation that a later step answers.
			Platform.runLater(() -> {
				TableView<GlobalEvent> table = (TableView<GlobalEvent>) pane.lookup(".table-view");
				table.getSelectionModel().select(table.getItems().stream().filter(e -> e.getName().equals("Score reached")).findFirst().get());
				pane.delete();
			});
			DialogPane question = TestData.waitFor(() -> Window.getWindows().stream()
					.filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
					.map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
			assertEquals(Messages.get("GlobalEventsPane.msg_delete_event", "Score reached"), question.getContentText());
			TestData.onFx(() -> {
				((Button) question.lookupButton(ButtonType.YES)).fire();
				return null;
			});
			TestData.waitFor(() -> ((TableView<GlobalEvent>) pane.lookup(".table-view")).getItems().stream().noneMatch(e -> e.getName().equals("Score reached")) ? true : null);
			assertFalse(Files.readString(saved).contains("Score reached"));
			// Going 0 then 5 would have met the target before the delete, so the empty one-second
			// poll shows the event no longer runs.
			StateRegistry.getInstance().setState(valueId, "0");
			StateRegistry.getInstance().setState(valueId, "5");
			assertNull(received.poll(1, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	private static <T> T all(Parent root, Class<T> type) {
		for (Node node : root.lookupAll("*")) {
			if (type.isInstance(node)) {
				return type.cast(node);
			}
		}
		// fail always throws. Its generic return type only lets it stand as the return value.
		return fail("no " + type.getSimpleName());
	}

}
