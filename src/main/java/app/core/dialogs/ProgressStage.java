/*
 * Undecorated window, 500 by 80 on a dark fill, showing a plain title bar labelled Progress and
 * the given title text in a left column. The title bar's press and drag handlers receive this
 * stage. The centre and right columns start empty.
 */
package app.core.dialogs;

import app.state.Notification;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class ProgressStage extends Stage {
	ProgressStage self = this;

	/**
	 * Drag offsets starting at zero; they are package-visible and not read anywhere in this class.
	 */
	double offsetX = 0.0D;
	double offsetY = 0.0D;

	private String title = "";

	/**
	 * Has the same effect as calling the constructor.
	 */
	public static ProgressStage create(String title) {
		ProgressStage t;

		t = new ProgressStage(title);

		return t;
	}

	public ProgressStage(String title) {
		this.title = title;


		initStyle(StageStyle.UNDECORATED);


		StackPane root = new StackPane();
		Notification.applyStylesheets(root, this);

		// Added after Notification.applyStylesheets, so these rules come later in the stylesheet
		// list.
		root.getStylesheets().add("frames.css");
		root.getStyleClass().add("baseStage");


		BorderPane p = new BorderPane();
		BorderPane titleBar = Notification.createPlainTitleBar("Progress");
		// the title bar handlers let the undecorated stage be dragged
		titleBar.setOnMousePressed(new TitleBarPressHandler(this));

		titleBar.setOnMouseDragged(new TitleBarDragHandler(this));
		p.setTop(titleBar);


		VBox bLeft = new VBox(20);
		Label l = new Label(this.title);
		l.getStyleClass().add("whiteLabel");
		VBox.setMargin(l, new Insets(10, 10, 10, 10));
		bLeft.getChildren().add(l);
		p.setLeft(bLeft);

		VBox bCenter = new VBox(10);
		p.setCenter(bCenter);

		VBox bRight = new VBox(10);
		p.setRight(bRight);


		root.getChildren().add(p);

		Scene scene = new Scene(root, 500.0D, 80.0D);

		scene.setFill(Color.valueOf("#1e1e1e"));

		setScene(scene);
	}
}
