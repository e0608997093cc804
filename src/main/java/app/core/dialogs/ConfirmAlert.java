/*
 * Builds Yes/No confirmation alerts with a localized question header. Each constructor first
 * centres the alert on the screen under the mouse pointer. confirm then moves it relative to the
 * main stage, blocks until a button is chosen and maps the result to a boolean.
 */
package app.core.dialogs;

import app.base.MainStage;
import app.frames.Messages;
import app.state.DesktopUtils;
import app.state.ImageLoader;

import java.awt.MouseInfo;
import java.awt.Point;

import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class ConfirmAlert extends Alert {
	public ConfirmAlert(String message) {
		super(AlertType.CONFIRMATION, message, new ButtonType[]{ButtonType.YES, ButtonType.NO});
		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);
		setWidth(400.0D);

		setHeaderText(Messages.get("General_msg_question_title"));


		setContentText(message);


		// NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so the pane's minimum height
		// follows its preferred height and long messages are not cut off.
		getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);

		Stage stage = (Stage) getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));

		positionOnScreen();
	}

	/**
	 * Matches the first constructor except that the width is 800 and the pane's minimum height is
	 * fixed at 150.
	 */
	public ConfirmAlert(String message, boolean big) {
		super(AlertType.CONFIRMATION, message, new ButtonType[]{ButtonType.YES, ButtonType.NO});
		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);

		setWidth(800.0D);

		setHeaderText(Messages.get("General_msg_question_title"));


		setContentText(message);


		getDialogPane().setMinHeight(150.0D);

		Stage stage = (Stage) getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));

		positionOnScreen();
	}

	public final boolean confirm() {
		MainStage owner = null;

		ConfirmAlert alert = this;

		if (owner == null) {
			owner = MainStage.instance;
		}

		// This replaces the screen-centred position set by the constructor with one that
		// DesktopUtils computes from the main stage for a 400-wide box.
		Point pos = DesktopUtils.findPosition(owner, 400.0D, Math.max(Double.valueOf(alert.getHeight()).doubleValue(), 200.0D));

		alert.setX(pos.x);
		alert.setY(pos.y);


		showAndWait();

		// Only YES gives true; NO, or closing the alert without a result, gives false.
		if (getResult() == ButtonType.YES)
			return true;
		if (getResult() == ButtonType.NO) {
			return false;
		}


		return false;
	}


	// centres the alert on the screen under the mouse pointer
	private void positionOnScreen() {
		double lAnchorX = MouseInfo.getPointerInfo().getLocation().x;
		double lAnchorY = MouseInfo.getPointerInfo().getLocation().y;

		try {
			ObservableList<Screen> lScreens = Screen.getScreensForRectangle(lAnchorX, lAnchorY, 100.0D, 100.0D);

			// If no screen meets the 100 by 100 box at the pointer, get(0) throws, the message is
			// printed and the alert keeps its current position.
			Screen s = lScreens.get(0);

			// Example: a 1920 by 1080 screen at origin 0,0 gives X = 0 + 960 - 200 = 760 and Y = 0
			// + 540 - 100 = 440.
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
