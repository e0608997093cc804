/*
 * Opens a snapshot dialog owned by the flow editor and puts the resulting image on the system
 * clipboard; errors are shown together with their code.
 */
package app.frames;

import app.core.dialogs.AlertHelper;
import app.core.snapshot.SnapshotDialog;
import app.core.snapshot.SnapshotListener;
import app.core.snapshot.SnapshotMode;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

final class SnapshotToClipboardHandler implements EventHandler<ActionEvent> {
	private final FlowEditorStage stage;

	SnapshotToClipboardHandler(FlowEditorStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(ActionEvent event) {
		SnapshotDialog dialog = new SnapshotDialog(this.stage, new SnapshotListener() {
			@Override
			public void onSnapshotReady(SnapshotDialog source, WritableImage image) {
				// The clipboard is set inside runLater so it is used on the JavaFX application
				// thread, whichever thread delivers the image.
				Platform.runLater(() -> {
					ClipboardContent content = new ClipboardContent();
					content.putImage(image);
					Clipboard.getSystemClipboard().setContent(content);
				});
			}

			@Override
			public void onSnapshotError(SnapshotDialog source, int code) {
				// The message is the snapshot title followed by the numeric error code in
				// parentheses.
				AlertHelper.showError(Messages.get("Snapshot.file_snapshot_title") + " (" + code + ")");
			}
		}, SnapshotMode.SNAPSHOT_FOR_BUTTON);
		// Owned by the editor, so the dialog stays above that window.
		dialog.initOwner(this.stage);
		dialog.show();
	}
}
