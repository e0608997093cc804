/*
 * Shows a small undecorated window that downloads one asset from a URL into a temporary file and
 * then installs it, with a progress bar bound to the download's progress. The constructor builds
 * the window and also starts the background download task, so creating the object begins the
 * transfer even before show() is called. The task streams the bytes to disk and then chooses how
 * to install from the URL suffix: the asset importer, the page import dialog, or an alert. Every
 * window change from the worker thread goes through Platform.runLater, either directly or through
 * dismiss().
 */
package app.assets;

import app.assets.importer.AssetImporter;
import app.base.MainStage;
import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.frames.AppWindow;
import app.frames.Messages;
import app.settings.tree.PageImportDialog;
import app.state.DesktopUtils;
import app.state.Notification;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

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

public final class AssetDownloadDialog extends AppWindow {
	String assetName;
	String downloadUrl;
	/**
	 * The default is overwritten by the constructor. The value is the total passed to
	 * updateProgress, so it sets the scale of the progress bar.
	 */
	long downloadSize=100000;
	Label statusLabel;
	String assetId;
	
	private double dialogWidth = 500;
	private double dialogHeight = 150;
	private Task<Integer> downloadTask;

	public AssetDownloadDialog(final String downloadUrl, final String assetName, long downloadSize, String assetId) {
		// Keeps the JavaFX runtime running when this window closes, even if it was the last window
		// open.
		Platform.setImplicitExit(false);
		this.downloadSize=downloadSize;

		this.downloadUrl = downloadUrl;
		this.assetName = assetName;
		this.assetId=assetId;
		

		// With no native decorations, the bar from createTitleBar, registered through setTitleBar,
		// is the only header the window has.
		initStyle(StageStyle.UNDECORATED);
		

		final StackPane mainPane = new StackPane();
		Notification.applyStylesheets(mainPane, this);

		final BorderPane borderPane = new BorderPane();
		
		final BorderPane titleBar = Notification.createTitleBar(this, Messages.get("Assets.lbl_downloading_and_installing")+" '"+assetName+"'...");
		setTitleBar(titleBar);		
		
		borderPane.setTop(titleBar);
		//--- Main Content ---

		final VBox box=new VBox();

		// call() runs on the thread started below and always returns 0. Failures are reported
		// through the log, alerts and dismiss(), not through the return value.
		downloadTask = new Task<Integer>() {
			private Integer downloadAsset() {
				try {
					long totalBytesRead=0;
					// download into a temporary file first
					final File targetFile = new File(AppPaths.getTempPath()+File.separator+"asset.tmp");
					Logger.getInstance().info("Asset Gallery","Downloading '"+downloadUrl+"' to temporary file '"+targetFile.getAbsolutePath()+"'");
					Logger.getInstance().info("Asset Gallery","Download size: '"+downloadSize+"'");

					try (BufferedInputStream in = new BufferedInputStream(new URL(downloadUrl).openStream());
							FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
						final byte[] dataBuffer = new byte[1024];
						int bytesRead;
						// Reads up to 1024 bytes at a time until read returns -1 at end of stream,
						// and writes only the bytesRead actually filled.
						while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
							fileOutputStream.write(dataBuffer, 0, bytesRead);
							totalBytesRead+=1024;
							// Task passes progress to the FX thread. For example, with
							// downloadSize 4096, after two reads the bar shows 2048/4096 = 0.5.
							updateProgress(totalBytesRead,downloadSize);
						}
					} catch (final IOException e) {
						Logger.getInstance().error("Asset Gallery","Could not download file: "+e.getLocalizedMessage());
						AlertHelper.showAlert("Could not download asset. Please try again. For more information, check the log file.");
						dismiss();
						return 0;
					}catch (Exception e) {
						Logger.getInstance().error("Asset Gallery","Could not download file (2): "+e.getLocalizedMessage());
						AlertHelper.showAlert("Could not download asset. Please try again. For more information, check the log file.");
						dismiss();
						return 0;
					}
					// The download has finished here, so the status label is switched to the
					// installing state on the FX thread.
					Platform.runLater(new InstallingStatusRunnable(AssetDownloadDialog.this));
					Logger.getInstance().info("Asset Gallery","Installing asset "+assetName+" (url="+downloadUrl+")");
					
					// The install route is chosen by the trimmed URL suffix. A ".tpp" URL gets no
					// further handling and no alert here.
					if(downloadUrl.trim().endsWith(".tpi")) {
						AssetImporter.getInstance().importAsset(targetFile, assetId);
						// After the importer has consumed the temporary file it is deleted, so the
						// fixed temp name does not keep stale data.
						if(targetFile.exists())
							targetFile.delete();
						dismiss();
					}else if(downloadUrl.trim().endsWith(".tpz")) {
						// Here the temporary file is left in place because the import dialog
						// receives it. openImportPage closes this window itself.
						openImportPage(targetFile, assetId);
					}
					else if(!downloadUrl.trim().endsWith(".tpp")) {
						AlertHelper.showAlert("Unfortunately, the link is broken and could not be installed...");
					}
					return 0;
				} catch (final Throwable e) {
					throw e;
				}
			}

			@Override
			protected Integer call() {
				return downloadAsset();
			}
		};

		final ProgressBar progressBar = new ProgressBar();
		// The task's progress starts at -1, so the bar stays indeterminate until the first
		// updateProgress call.
		progressBar.progressProperty().unbind();
		progressBar.progressProperty().bind(downloadTask.progressProperty());
		progressBar.setPrefWidth(480);
		progressBar.setMinWidth(480);
		progressBar.setMaxWidth(480);
		progressBar.setPrefHeight(50);
		box.getChildren().add(progressBar);
		VBox.setMargin(progressBar, new Insets(10,10,10,10));
		downloadTask.messageProperty().addListener(new DownloadMessageListener(this));
		// Create a thread to execute the task
		final Thread th = new Thread(downloadTask);
		// Start the thread
		th.start();

		statusLabel = new Label(Messages.get("Assets.lbl_downloading_update"));
		statusLabel.setPrefWidth(480);
		statusLabel.setMinWidth(480);
		statusLabel.setMaxWidth(480);
		statusLabel.setStyle("-fx-text-fill: white");
		VBox.setMargin(statusLabel, new Insets(10,10,10,10));
		box.getChildren().add(statusLabel);
		borderPane.setCenter(box);

		mainPane.getChildren().add(borderPane);

		// The scene uses the same 500x150 size that is passed to the centering call below, so the
		// window sits centered over the main stage.
		final Scene scene = new Scene(mainPane , dialogWidth, dialogHeight);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);

		final Point position = DesktopUtils.getCenteredLocation(MainStage.instance,dialogWidth, dialogHeight);
		setX(position.x);
		setY(position.y);

	}

	/**
	 * The close is posted to the FX thread, so the worker thread can call this after a failure or
	 * an install.
	 */
	final void dismiss() {
		Platform.runLater(new DownloadDialogCloseRunnable(this));
	}

	/**
	 * The import dialog is created, centered using its own scene size, owned by the main stage and
	 * shown, all on the FX thread. Only then is the download window closed.
	 */
	protected final void openImportPage(final File tpzFile, final String assetId) {
		Logger.getInstance().info("Asset Gallery","Triggering import page functionality. (file="+tpzFile+") (assetid="+assetId+")");
		Platform.runLater(()->{
			final PageImportDialog importPageDialog = new PageImportDialog(tpzFile,assetId);
			final Point position = DesktopUtils.getCenteredLocation(MainStage.instance, importPageDialog.getScene().getWidth(), importPageDialog.getScene().getHeight());
			importPageDialog.setX(position.x);
			importPageDialog.setY(position.y);
			importPageDialog.initOwner(MainStage.instance);
			importPageDialog.show();
			dismiss();
		});
	}
}
