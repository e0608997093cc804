/*
 * Runnable that builds a dialog showing wrapped text, an image, and a caption followed by a
 * hyperlink, then waits until the dialog is closed. The link's action hands the stored URL to
 * LinkClickHandler, which opens it through DesktopUtils. The dialog is placed near the main stage
 * when a position is found.
 */
package app.core.dialogs;

import app.base.MainStage;
import app.state.DesktopUtils;
import app.state.ImageLoader;
import app.state.Notification;

import java.awt.Point;

import javafx.geometry.Insets;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

final class InfoDialogTask implements Runnable {
	private final String header;
	private final String text;
	private final Image image;
	private final String caption;
	private final String linkText;
	private final String linkUrl;

	InfoDialogTask(String header, String text, Image image, String caption, String linkText, String linkUrl) {
		this.header = header;
		this.text = text;
		this.image = image;
		this.caption = caption;
		this.linkText = linkText;
		this.linkUrl = linkUrl;
	}

	@Override
	public final void run() {
		Dialog dialogBox;

		(dialogBox = new Dialog()).initStyle(StageStyle.UNDECORATED);
		dialogBox.setHeaderText(header);


		VBox root = new VBox();

		Label l;

		(l = new Label(text)).setWrapText(true);

		Notification.setControlWidth(l, 509);
		root.getChildren().add(l);
		VBox.setMargin(l, new Insets(20, 20, 20, 20));
		// This local ImageView shadows the image field, which holds the source picture.
		ImageView image = new ImageView(this.image);
		root.getChildren().add(image);
		VBox.setMargin(image, new Insets(20, 20, 20, 20));

		HBox hbBox = new HBox(10);


		Label l2 = new Label(caption);
		hbBox.getChildren().add(l2);
		// Shifts the caption down 3 px relative to the link beside it.
		HBox.setMargin(l2, new Insets(3, 0, 0, 0));

		Hyperlink l3;

		(l3 = new Hyperlink(linkText)).setOnAction(new LinkClickHandler(this, linkUrl));
		hbBox.getChildren().add(l3);

		root.getChildren().add(hbBox);
		VBox.setMargin(hbBox, new Insets(20, 20, 20, 20));

		dialogBox.getDialogPane().setContent(root);


		dialogBox.getDialogPane().getStylesheets().add("dialogs.css");
		// OK is the only button and dismisses the dialog.
		dialogBox.getDialogPane().getButtonTypes().addAll(new ButtonType[]{ButtonType.OK});

		Stage stage = (Stage) dialogBox.getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));

		Point screenPos = DesktopUtils.findPosition(MainStage.instance, 520.0D, 300.0D);
		// A null position leaves the dialog at its default placement.
		if (screenPos != null) {

			dialogBox.setX(screenPos.getX());
			dialogBox.setY(screenPos.getY());
		}

		dialogBox.showAndWait();
	}
}
