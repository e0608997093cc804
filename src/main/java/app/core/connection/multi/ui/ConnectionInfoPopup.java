/*
 * Undecorated window listing each connected device, with a lime dot for state 3 and orange
 * otherwise. A title above gives the count or says that no device is connected. The height comes
 * from the number of rows, and the window opens upward from the anchor point.
 */
package app.core.connection.multi.ui;

import app.base.MainStage;
import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.frames.Messages;
import app.state.Notification;

import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class ConnectionInfoPopup extends Stage {
	private static final double WIDTH = 300;
	private static final double ROW_HEIGHT = 26;

	private final double height;

	public ConnectionInfoPopup(Point2D anchor) {
		initStyle(StageStyle.UNDECORATED);
		if (MainStage.instance != null) {
			initOwner(MainStage.instance);
		}
		VBox rows = new VBox();
		rows.setPadding(new Insets(10));
		int connected = 0;
		for (ClientConnection connection : ConnectionManager.getInstance().getConnections()) {
			// Closed connections are left out, and the count covers only the listed ones.
			if (!connection.isConnected()) {
				continue;
			}
			connected++;
			Circle dot = new Circle(5, connection.getType() == 3 ? Color.LIMEGREEN : Color.ORANGE);
			Label name = new Label(connection.getDeviceName());
			name.getStyleClass().add("whiteLabel");
			HBox row = new HBox(10, dot, name);
			row.setAlignment(Pos.CENTER_LEFT);
			row.setMinHeight(ROW_HEIGHT);
			rows.getChildren().add(row);
		}
		Label title = new Label(connected > 0 ? Messages.get("MultiConnection.label_amount_connected_devices", String.valueOf(connected))
				: Messages.get("MainStage.connection_label_device_not_connected"));
		title.getStyleClass().add("whiteLabel");
		title.setMinHeight(ROW_HEIGHT);
		rows.getChildren().add(0, title);
		// Each row is 26 high, plus 10 padding at top and bottom. For example, a title and two
		// devices give 3 × 26 + 20 = 98.
		height = rows.getChildren().size() * ROW_HEIGHT + 20;

		StackPane root = new StackPane(rows);
		Notification.applyStylesheets(root, this);
		Scene scene = new Scene(root, WIDTH, height);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);
		setX(anchor.getX());
		// Subtracting the height puts the bottom edge at the anchor, with the left edge at its x.
		setY(anchor.getY() - height);
	}

	public double getPopupWidth() {
		return WIDTH;
	}

	public double getPopupHeight() {
		return height;
	}
}
