/*
 * Undecorated window that lists NotificationCenter's notifications, one styled row each, with a
 * remove button and any action buttons. Showing the window marks everything read, and losing focus
 * closes it. After each remove or action click, fill rebuilds the whole list from the center's
 * current contents. Apart from those rebuilds, the list is built once in the constructor.
 */
package app.core.notifications;

import app.frames.Messages;
import app.state.Notification;

import java.text.DateFormat;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class NotificationPopup extends Stage {
	/**
	 * Public and non-final; the constructor reads it for the scene size and createRow for the text
	 * width, so a change affects only scenes and rows built afterwards.
	 */
	public static double WIDTH = 400;
	private static final double HEIGHT = 420;

	private final VBox list = new VBox(8);

	public NotificationPopup() {
		initStyle(StageStyle.UNDECORATED);
		StackPane root = new StackPane();
		Notification.applyStylesheets(root, this);

		BorderPane content = new BorderPane();
		Label title = new Label(Messages.get("MainScreen.tooltip.notification_center").toUpperCase());
		title.getStyleClass().add("generalTitleBarText");
		title.setPadding(new Insets(10));
		content.setTop(title);

		list.setPadding(new Insets(0, 10, 10, 10));
		ScrollPane scroll = new ScrollPane(list);
		scroll.setFitToWidth(true);
		// Transparent so the scene's dark fill shows through behind the rows.
		scroll.setStyle("-fx-background-color:transparent; -fx-background:transparent;");
		content.setCenter(scroll);
		root.getChildren().add(content);

		Scene scene = new Scene(root, WIDTH, HEIGHT);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);

		// Closing on focus loss makes the popup behave like a dropdown: clicking anywhere else
		// dismisses it.
		focusedProperty().addListener((obs, was, focused) -> {
			if (!focused) {
				close();
			}
		});
		// Runs on showing rather than in the constructor, so building the popup without showing it
		// leaves unread state alone.
		setOnShown(event -> NotificationCenter.getInstance().markAllRead());
		fill();
	}

	private void fill() {
		list.getChildren().clear();
		for (Notification notification : NotificationCenter.getInstance().getNotifications()) {
			list.getChildren().add(createRow(notification));
		}
		// Also shows after the last notification is removed, because fill runs again after every
		// removal.
		if (list.getChildren().isEmpty()) {
			Label empty = new Label(Messages.get("NotificationCenter.no_notifications"));
			empty.getStyleClass().add("whiteLabel");
			list.getChildren().add(empty);
		}
	}

	private BorderPane createRow(Notification notification) {
		BorderPane row = new BorderPane();
		// Only the left border is drawn (widths 0 0 0 4px), coloured by the notification's level.
		row.setStyle("-fx-background-color: #2b2b2b; -fx-background-radius: 8px; -fx-border-color: " + notification.getLevelColor()
				+ "; -fx-border-width: 0 0 0 4px; -fx-padding: 8px;");

		Label title = new Label(notification.getTitle());
		title.setStyle("-fx-text-fill: #ffffff; -fx-font-weight: bold;");
		title.setWrapText(true);
		Label message = new Label(notification.getMessage());
		message.setStyle("-fx-text-fill: #e8e8e8;");
		message.setWrapText(true);
		Label date = new Label(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(notification.getDateCreated()));
		date.setStyle("-fx-text-fill: #999999; -fx-font-size: 11px;");
		VBox texts = new VBox(4, title, message, date);
		// Leaves room for the remove button and padding; with WIDTH 400 the text gets 320.
		texts.setMaxWidth(WIDTH - 80);
		row.setCenter(texts);

		Button remove = new Button();
		remove.getStyleClass().addAll("exitButton", "exitButtonWin");
		remove.setOnAction(event -> {
			NotificationCenter.getInstance().remove(notification);
			fill();
		});
		row.setRight(remove);

		if (notification.hasActions()) {
			HBox actions = new HBox(8);
			actions.setAlignment(Pos.CENTER_RIGHT);
			actions.setPadding(new Insets(8, 0, 0, 0));
			for (NotificationAction action : notification.getActions()) {
				Button button = new Button(action.getLabel());
				button.getStyleClass().add("primaryButton");
				if (action.getWidth() > 0) {
					button.setPrefWidth(action.getWidth());
				}
				// Stops the HBox from shrinking the button below its label or set width.
				button.setMinWidth(Region.USE_PREF_SIZE);
				// Disabled once now passes creation time + timeout*1000. For example, timeout 30
				// disables it 30000 ms after creation. The 1000L keeps the product in long
				// arithmetic. This is evaluated only when the row is built, not while the window
				// stays open.
				button.setDisable(action.getTimeout() > 0
						&& System.currentTimeMillis() > notification.getDateCreated().getTime() + action.getTimeout() * 1000L);
				button.setOnAction(event -> {
					NotificationCenter.getInstance().perform(notification, action);
					fill();
				});
				actions.getChildren().add(button);
			}
			row.setBottom(actions);
		}
		return row;
	}
}
