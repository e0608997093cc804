/*
 * Borderless popup list of strings that reports one choice and closes: a primary click or Enter
 * passes the selected item to the callback, Escape closes without a choice, and losing focus
 * closes it as well.
 */
package app.frames;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class ListDialog extends Stage {

	public ListDialog(int width, int height, String backColor, String fieldColor, ArrayList<String> items, Consumer<String> onSelect) {
		initStyle(StageStyle.UNDECORATED);

		ListView<String> list = new ListView<>();
		list.getItems().addAll(items);
		// The two colors go straight into the inline CSS, one as the list background and one as
		// the selection bar, with white text.
		list.setStyle("-fx-background-color: " + backColor + "; -fx-background-insets: 0; -fx-font-size: 13px;"
				+ "-fx-control-inner-background: " + backColor + "; -fx-control-inner-background-alt: " + backColor + ";"
				+ "-fx-selection-bar: " + fieldColor + "; -fx-selection-bar-non-focused: " + fieldColor + ";"
				+ "-fx-text-background-color: #ffffff;");
		list.setOnMouseClicked(e -> {
			if (e.getButton() == MouseButton.PRIMARY) {
				// A click where there is no item still uses the current selection; choose ignores
				// a null one.
				choose(list.getSelectionModel().getSelectedItem(), onSelect);
			}
		});
		list.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.ENTER) {
				choose(list.getSelectionModel().getSelectedItem(), onSelect);
			} else if (e.getCode() == KeyCode.ESCAPE) {
				close();
			}
		});

		setScene(new Scene(list, width, height));
		// Closing on focus loss dismisses the popup as soon as the user clicks any other window.
		focusedProperty().addListener((o, was, is) -> {
			if (!is) {
				close();
			}
		});
	}

	private void choose(String item, Consumer<String> onSelect) {
		if (item != null) {
			onSelect.accept(item);
			close();
		}
	}
}
