/*
 * Information alert that lists rows of icon and text beneath a message and is placed inside a
 * given screen rectangle when constructed. Callers queue rows with addRow, then call showRows.
 * showRows rebuilds the pane content from the message and every queued row, then blocks until the
 * alert is closed. Rows added later appear only after another showRows call.
 */
package app.core.dialogs;

import app.state.DesktopUtils;
import app.state.ImageLoader;

import java.awt.Point;
import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;

public final class ListAlert extends Alert {
	/**
	 * Pairs of icon resource name and row text, kept in insertion order.
	 */
	private ArrayList<Pair<String, String>> rows = new ArrayList<>();

	private String message = "";

	public ListAlert(String header, String message, double rectX, double rectY, double rectW, double rectH) {
		super(AlertType.INFORMATION, message, new ButtonType[0]);
		this.message = message;
		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);
		setWidth(400.0D);

		setHeaderText(header);


		// Shown only until showRows replaces the content with its own layout.
		setContentText(message);


		getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);

		Stage stage = (Stage) getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));


		double height = 200.0D;
		if (!Double.isNaN(getHeight())) {
			height = Math.max(getHeight(), height);
		}

		Point pos = DesktopUtils.findPositionInArea(400.0D, height, rectX, rectY, rectW, rectH);


		setX(pos.x);
		setY(pos.y);
	}


	public final void addRow(String iconName, String text) {
		rows.add(new Pair<>(iconName, text));
	}


	public final void showRows(boolean wait) {
		VBox root = new VBox(10.0D);

		Label l;

		l = new Label(message);

		root.getChildren().add(l);

		VBox.setMargin(l, new Insets(10.0D, 0.0D, 20.0D, 0.0D));

		for (Pair<String, String> cRow : rows) {
			HBox cBox;
			(cBox = new HBox(15.0D)).getChildren().add(new ImageView(ImageLoader.getInstance().loadSized(cRow.getKey(), 32, 32)));

			(l = new Label(cRow.getValue())).setWrapText(true);
			// Matching the icon height keeps a one-line label from being shorter than its icon.
			l.setMinHeight(32.0D);
			l.setPadding(new Insets(0.0D, 30.0D, 0.0D, 0.0D));
			cBox.getChildren().add(l);

			root.getChildren().add(cBox);
		}

		getDialogPane().setContent(root);


		showAndWait();
	}
}
