/*
 * Warning alert with two caller-supplied buttons, each paired with an action. It is centred on the
 * screen under the pointer when built and again before it is shown. When the user picks a button,
 * that button's action starts on a new thread and the method returns.
 */
package app.core.dialogs;

import java.awt.MouseInfo;

import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import app.state.ImageLoader;

public final class TwoButtonAlert extends Alert {
	private ButtonType okButton = null;
	private Runnable okAction = null;
	private ButtonType cancelButton = null;
	private Runnable cancelAction = null;

	public TwoButtonAlert(String header, String message, ButtonType okButton, Runnable okAction, ButtonType cancelButton, Runnable cancelAction) {
		super(AlertType.WARNING, message, new ButtonType[]{okButton, cancelButton});

		this.okButton = okButton;
		this.cancelButton = cancelButton;
		this.okAction = okAction;
		this.cancelAction = cancelAction;

		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);
		setWidth(400.0D);

		setHeaderText(header);


		setContentText(message);


		getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);

		Stage stage = (Stage) getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));

		positionOnScreen();
	}


	public final boolean showAndRun() {
		// Centring again here follows the pointer if it has moved to another screen since
		// construction.
		positionOnScreen();


		showAndWait();


		// Choosing the ok button returns false, and the cancel button returns true. Closing
		// without either also returns false. If both are the same ButtonType, the ok branch wins.
		if (getResult() == this.okButton) {
			(new Thread(this.okAction)).start();

			return false;
		}

		if (getResult() == this.cancelButton) {
			(new Thread(this.cancelAction)).start();

			return true;
		}

		return false;
	}


	// centres the alert on the screen under the mouse pointer
	private void positionOnScreen() {
		double lAnchorX = MouseInfo.getPointerInfo().getLocation().x;
		double lAnchorY = MouseInfo.getPointerInfo().getLocation().y;

		try {
			ObservableList<Screen> lScreens = Screen.getScreensForRectangle(lAnchorX, lAnchorY, 100.0D, 100.0D);

			Screen s = lScreens.get(0);

			double lScreenX = s.getBounds().getMinX() + s.getBounds().getWidth() * 0.5D - 200.0D;
			double lScreenY = s.getBounds().getMinY() + s.getBounds().getHeight() * 0.5D - 100.0D;
			setX(lScreenX);
			setY(lScreenY);

			return;
		} catch (Exception e) {

			System.out.println("Error TPAlert screen aware: " + e.getMessage());
		}
	}
}
