/*
 * Builds information alerts with no explicit buttons. The first constructor replaces the content
 * with a wrapped white label and leaves placement to showCentered. showCentered positions the
 * alert against the main stage, or against the onboarding wizard when there is no main stage, then
 * blocks until the alert is closed. The second constructor keeps the plain content text and places
 * the alert inside a given screen rectangle at once.
 */
package app.core.dialogs;

import app.base.MainStage;
import app.onboarding.OnboardingWizard;
import app.state.DesktopUtils;
import app.state.ImageLoader;
import app.state.Notification;

import java.awt.Point;

import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class InfoAlert extends Alert {
	public InfoAlert(String header, String message) {
		super(AlertType.INFORMATION, message, new ButtonType[0]);
		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);
		setWidth(400.0D);

		setHeaderText(header);


		HBox grid = new HBox();

		Label l;
		// A 360-wide label plus the box's 20 px left and right padding fills the 400 alert width.
		Notification.setControlWidth(l = new Label(message), 360);
		l.setWrapText(true);

		l.setStyle("-fx-text-fill: #ffffff;-fx-font-size: 13px;-fx-line-spacing: 2px;");

		grid.getChildren().add(l);

		grid.setPadding(new Insets(10, 20, 0, 20));

		this.getDialogPane().setContent(grid);

		getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);

		Stage stage = (Stage) getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));
	}

	public InfoAlert(String header, String message, double rectX, double rectY, double rectW, double rectH) {
		super(AlertType.INFORMATION, message, new ButtonType[0]);
		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);
		setWidth(400.0D);

		setHeaderText(header);


		setContentText(message);


		getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);

		Stage stage = (Stage) getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));


		double height = 200.0D;
		// If the height is NaN, 200 is used. Otherwise the larger of the two is used, so 150 gives
		// 200 and 260 stays 260.
		if (!Double.isNaN(getHeight())) {
			height = Math.max(getHeight(), height);
		}

		Point pos = DesktopUtils.findPositionInArea(400.0D, height, rectX, rectY, rectW, rectH);

		setX(pos.x);
		setY(pos.y);
	}

	public final void showCentered() {
		Stage owner = null;

		InfoAlert alert = this;

		if (owner == null) {
			owner = MainStage.instance;
		}
		// Fallback when there is no main stage instance.
		if (owner == null) {
			owner = OnboardingWizard.instance;
		}

		double height = 200.0D;
		if (!Double.isNaN(alert.getHeight())) {
			height = Math.max(alert.getHeight(), height);
		}
		Point pos = DesktopUtils.findPosition(owner, 400.0D, height);

		alert.setX(pos.x);
		alert.setY(pos.y);


		showAndWait();
	}
}
