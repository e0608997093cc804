/*
 * Shows an undecorated window that tracks a background download of premade controls. The
 * constructor builds a custom title bar, binds a progress bar to the download task's progress and
 * registers a listener on the task's messages. It then starts the task on its own thread and
 * centres the window over the main stage. The task and the listener are both handed this dialog,
 * so they share its state once the work is under way.
 */
package app.core.pages.setup;

import app.frames.AppWindow;
import app.base.MainStage;
import app.state.DesktopUtils;
import app.state.Notification;

import java.awt.Point;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

public final class PremadeUpdateDialog extends AppWindow {
	private double width = 500.0;
	private double height = 150.0;
	private Task updateTask;
	Label statusLabel;
	private VBox contentBox;
	/**
	 * Default only; the constructor always replaces it with its argument.
	 */
	int channel = 2;
	private int version = 1;
	
	public PremadeUpdateDialog (int channel) {
		this.channel = channel;
		
		PremadeUpdateDialog me = this;
		
		// Keeps the JavaFX runtime alive when this window closes, even if it was the last window
		// open.
		Platform.setImplicitExit(false);
		// Without the native frame, the bar from createTitleBar is the only title bar the window
		// has.
		me.initStyle(StageStyle.UNDECORATED);   
				
		final StackPane pane = new StackPane();
		Notification.applyStylesheets(pane,me);			
		final BorderPane layout = new BorderPane();
		
		String title = "Updating Premade Controls. Version "+version+"...";
		final BorderPane _titleBar = Notification.createTitleBar(this, title);
		this.attachTitleBar(_titleBar);
		layout.setTop(_titleBar);

		
		// *** create a dialog with a progress bar and message body
		me.contentBox = new VBox();
		
		
		// The task is created before the progress bar and the listener so that both can attach to
		// it before it starts running.
		me.updateTask = new PremadeDownloadTask(me);

		final ProgressBar progBar = new ProgressBar();
		progBar.progressProperty().unbind();
		// Task publishes its progress on the FX thread, so the bound bar can be updated safely
		// while the work runs on another thread.
		progBar.progressProperty().bind(me.updateTask.progressProperty());
		progBar.setPrefWidth(476);
		progBar.setMinWidth(476);
		progBar.setMaxWidth(476);
		progBar.setPrefHeight(20);
		me.contentBox.getChildren().add(progBar);
		VBox.setMargin(progBar, new Insets(10, 10, 10, 10));
		
		me.updateTask.messageProperty().addListener(new PremadeStatusListener(me));

		// Runs the download off the FX thread, so the window stays responsive while it works.
		new Thread(me.updateTask).start();
		
		me.statusLabel = new Label("Update premade controls...");
		me.statusLabel.setPrefWidth(480);
		me.statusLabel.setMinWidth(480);
		me.statusLabel.setMaxWidth(480);
		me.statusLabel.setStyle("-fx-text-fill: white");
		VBox.setMargin(me.statusLabel, new Insets(10, 10, 10, 10));		
		me.contentBox.getChildren().add(me.statusLabel);

		
		layout.setCenter(me.contentBox);
		
		pane.getChildren().add(layout);			
	
		// *** preping the flyout			
		Scene scene = new Scene(pane,me.width,me.height);
		scene.setFill(Color.valueOf("#1e1e1e"));
		me.setScene(scene);

		// *** center the popup
		Point p = DesktopUtils.getCenteredPosition(MainStage.instance, me.width, me.height);
		// Places the window so it is centred over MainStage.instance.
		me.setX(p.x);
		me.setY(p.y);
	}
	
	long maxSize = 20*1024*1024;

}
