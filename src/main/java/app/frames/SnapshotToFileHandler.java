/*
 * Opens a snapshot dialog owned by the flow editor and, once an image is ready, asks where to save
 * it and writes it as a PNG file; errors from the snapshot or the write appear in an alert.
 */
package app.frames;

import app.core.dialogs.AlertHelper;
import app.core.snapshot.SnapshotDialog;
import app.core.snapshot.SnapshotListener;
import app.core.snapshot.SnapshotMode;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.WritableImage;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

final class SnapshotToFileHandler implements EventHandler<ActionEvent> {
	private final FlowEditorStage stage;

	SnapshotToFileHandler(FlowEditorStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(ActionEvent event) {
		SnapshotDialog dialog = new SnapshotDialog(this.stage, new SnapshotListener() {
			@Override
			public void onSnapshotReady(SnapshotDialog source, WritableImage image) {
				// Saving goes through runLater because the file chooser has to open on the JavaFX
				// application thread.
				Platform.runLater(() -> save(image));
			}

			@Override
			public void onSnapshotError(SnapshotDialog source, int code) {
				AlertHelper.showError(Messages.get("Snapshot.file_snapshot_title") + " (" + code + ")");
			}
		}, SnapshotMode.SNAPSHOT_FOR_BUTTON);
		dialog.initOwner(this.stage);
		dialog.show();
	}

	private void save(WritableImage image) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(Messages.get("Snapshot.to_file"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PNG", "*.png"));
		// The suggested name is the flow name plus ".png", or "snapshot.png" when the flow name is
		// blank.
		chooser.setInitialFileName(this.stage.getFlowName().isBlank() ? "snapshot.png" : this.stage.getFlowName() + ".png");
		File file = chooser.showSaveDialog(this.stage);
		// Null means the chooser was cancelled, so nothing is written.
		if (file == null) {
			return;
		}
		try {
			// The JavaFX image is converted to an AWT image so that ImageIO can encode it as PNG.
			ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);
		} catch (IOException e) {
			AlertHelper.showError(e.getLocalizedMessage());
		}
	}
}
