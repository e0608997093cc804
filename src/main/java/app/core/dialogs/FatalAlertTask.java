/*
 * Runnable that shows an information alert with a localized header and the given message, then
 * shuts down JavaFX and the JVM once it is dismissed.
 */
package app.core.dialogs;

import app.frames.Messages;
import app.state.ImageLoader;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

final class FatalAlertTask implements Runnable {
	private final String message;

	FatalAlertTask(String message) {
		this.message = message;
	}

	@Override
	public final void run() {
		Alert alert;
		(alert = new Alert(Alert.AlertType.INFORMATION)).getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.setHeaderText(Messages.get("General_msg_info_title"));


		alert.setContentText(message);

		alert.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);

		Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));


		alert.showAndWait();


		// Runs only after showAndWait returns. Platform.exit stops the toolkit, and System.exit(1)
		// ends the process with status 1 even while other threads run.
		Platform.exit();
		System.exit(1);
	}
}
