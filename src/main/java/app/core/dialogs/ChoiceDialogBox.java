/*
 * Builds an undecorated, styled string choice dialog with a header, a prompt and a window icon,
 * preselecting the first choice.
 */
package app.core.dialogs;

import java.util.ArrayList;

import javafx.scene.control.ChoiceDialog;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import app.state.ImageLoader;

public final class ChoiceDialogBox extends ChoiceDialog<String> {
	public ChoiceDialogBox(String header, String message, ArrayList<String> choices) {
		// The first entry becomes the preselected value, so an empty list throws
		// IndexOutOfBoundsException here.
		super(choices.get(0), choices);
		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);
		setHeaderText(header);
		setContentText(message);

		Stage stage = (Stage) getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));
	}
}
