/*
 * Runnable that builds a styled, undecorated error alert with the given header and content, then
 * blocks in showAndWait until it is dismissed, so it must run on the JavaFX application thread.
 */
package app.core.dialogs;

import app.state.ImageLoader;

import javafx.scene.control.Alert;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

final class ErrorAlertTask implements Runnable {
	private final String header;
	private final String content;

	ErrorAlertTask(String header, String content) {
		this.header = header;
		this.content = content;
	}

	@Override
	public final void run() {
		Alert alert;
		(alert = new Alert(Alert.AlertType.ERROR)).getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.setHeaderText(header);


		alert.setContentText(content);

		// Lets the pane grow to fit long content.
		alert.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);

		Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));

		alert.showAndWait();
	}
}
