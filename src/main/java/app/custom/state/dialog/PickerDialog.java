/*
 * Shows an undecorated window listing every registered global state. The state the user clicks, or
 * one the user creates, is passed to the callback and the window closes. Cells and pane use the
 * caller's background and foreground colors. Losing focus closes the window without calling back,
 * so clicking elsewhere dismisses it.
 */
package app.custom.state.dialog;

import app.custom.state.GlobalStateRegistry;
import app.custom.state.model.GlobalState;
import app.custom.state.model.PickerResult;
import app.frames.Messages;
import app.state.Notification;

import java.util.UUID;
import java.util.function.Consumer;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;
import javafx.stage.Stage;

public final class PickerDialog extends Stage {

	public PickerDialog(int width, int height, String background, String foreground, boolean allowCreate, Consumer<PickerResult> callback) {
		initStyle(StageStyle.UNDECORATED);
		ListView<GlobalState> list = new ListView<>();
		list.getItems().setAll(GlobalStateRegistry.getInstance().getStates());
		list.setCellFactory(view -> new ListCell<>() {
			@Override
			protected void updateItem(GlobalState state, boolean empty) {
				super.updateItem(state, empty);
				// The style is set on empty cells too, so blank rows keep the background color.
				setText(empty || state == null ? null : state.getName());
				setStyle("-fx-background-color: " + background + "; -fx-text-fill: " + foreground + ";");
			}
		});
		// Any click while an item is selected picks it; the list is a snapshot of the states taken
		// when the dialog opens.
		list.setOnMouseClicked(e -> {
			GlobalState state = list.getSelectionModel().getSelectedItem();
			if (state != null) {
				callback.accept(new PickerResult(state));
				close();
			}
		});
		VBox box = new VBox(list);
		VBox.setVgrow(list, Priority.ALWAYS);
		if (allowCreate) {
			TextField name = new TextField();
			HBox.setHgrow(name, Priority.ALWAYS);
			Button create = new Button(Messages.get("General.create"));
			create.setOnAction(e -> {
				// Blank names are ignored. The name is trimmed, the id is a random UUID, the value
				// starts at "0" and the type at 0. addState saves and publishes the state before
				// the callback receives it.
				if (name.getText().isBlank()) return;
				GlobalState state = new GlobalState(UUID.randomUUID().toString(), name.getText().trim(), "0", 0);
				GlobalStateRegistry.getInstance().addState(state);
				callback.accept(new PickerResult(state));
				close();
			});
			box.getChildren().add(new HBox(name, create));
		}
		box.setStyle("-fx-background-color: " + background + ";");
		StackPane root = new StackPane(box);
		Notification.applyStylesheets(root, this);
		setScene(new Scene(root, width, height));
		focusedProperty().addListener((obs, was, now) -> {
			if (!now) close();
		});
	}
}
