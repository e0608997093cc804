/*
 * Builds an undecorated, application-modal window listing what needs the pro upgrade, using the
 * shared title bar, stylesheets and OK bar from Notification. The window can be dragged by its
 * title bar, and when a plugin file is given an extra line names that file.
 */
package app.upgrade.stages;

import app.frames.Messages;
import app.state.Notification;

import java.io.File;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class ProUpgradeStage extends Stage {
	/**
	 * Pointer position inside the scene at the last title-bar press; it is subtracted from the
	 * screen position while dragging so the grabbed point stays under the pointer.
	 */
	private double dragX = 0;
	private double dragY = 0;

	public ProUpgradeStage(Stage owner) {
		this(owner, null);
	}

	public ProUpgradeStage(Stage owner, File plugin) {
		initStyle(StageStyle.UNDECORATED);
		initOwner(owner);
		initModality(Modality.APPLICATION_MODAL);

		StackPane root = new StackPane();
		Notification.applyStylesheets(root, this);
		BorderPane layout = new BorderPane();

		BorderPane titleBar = Notification.createTitleBar(this, Messages.get("ProUpgrade.title"));
		titleBar.setOnMousePressed(e -> {
			dragX = e.getSceneX();
			dragY = e.getSceneY();
		});
		titleBar.setOnMouseDragged(e -> {
			// Example: pressed at scene (30, 10) and dragged to screen (500, 300), the stage moves
			// to (470, 290).
			setX(e.getScreenX() - dragX);
			setY(e.getScreenY() - dragY);
		});
		layout.setTop(titleBar);

		VBox content = new VBox(8);
		content.setPadding(new Insets(20));
		Label explain = new Label(Messages.get("ProUpgrade.explain_purchase_in_app"));
		explain.getStyleClass().add("SettingCategoryTitle");
		explain.setWrapText(true);
		content.getChildren().add(explain);
		for (String key : new String[] {"ProUpgrade.msg_multiple_pages_needs_pro", "ProUpgrade.msg_change_grid_size_needs_pro",
				"ProUpgrade.msg_page_wallpaper_needs_pro", "ProUpgrade.msg_page_background_color_needs_pro", "ProUpgrade.msg_use_plugin_needs_pro"}) {
			Label feature = new Label("\u2022 " + Messages.get(key));
			feature.getStyleClass().add("StandardLabel");
			feature.setWrapText(true);
			content.getChildren().add(feature);
		}
		// Only a non-null file adds this line; its name is passed as the message argument, and the
		// top margin of 12 sets the line apart from the feature list.
		if (plugin != null) {
			Label pluginLabel = new Label(Messages.get("ProUpgrade.msg_plugin_import_after_upgrade", plugin.getName()));
			pluginLabel.getStyleClass().add("StandardLabel");
			pluginLabel.setWrapText(true);
			VBox.setMargin(pluginLabel, new Insets(12, 0, 0, 0));
			content.getChildren().add(pluginLabel);
		}
		layout.setCenter(content);
		layout.setBottom(Notification.createOkBar(this));

		root.getChildren().add(layout);
		Scene scene = new Scene(root, 480, 360);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);
	}
}
