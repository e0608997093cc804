/*
 * Title bar for the button editor window. It shows the upper-cased title, two snapshot buttons and
 * a close button whose place depends on the platform: on macOS the close button comes first on the
 * left, and on other platforms it sits on the right. Either snapshot button opens one snapshot
 * dialog owned by the frame. The dialog is set up for a slider when the current control is an
 * AlternateControl and for a button otherwise. The finished image goes to the system clipboard or
 * to a PNG file the user picks.
 */
package app.core.editor.common;

import app.core.dialogs.AlertHelper;
import app.core.editor.alternate.AlternateControl;
import app.core.snapshot.SnapshotDialog;
import app.core.snapshot.SnapshotListener;
import app.core.snapshot.SnapshotMode;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.frames.TouchButtonEditorFrame;
import app.state.SystemTrayHelper;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;

public final class EditorTitleBar extends BorderPane {

	private TouchButtonEditorFrame frame;
	private SnapshotDialog snapshot;

	public EditorTitleBar(TouchButtonEditorFrame frame, String title) {
		this.frame = frame;
		getStyleClass().add("generalTitleBar");
		setStyle(ThemeManager.getInstance().getStyle());

		Label label = new Label(title.toUpperCase());
		label.getStyleClass().add("generalTitleBarText");

		Button toClipboard = new Button("");
		toClipboard.getStyleClass().add("btnSnapshotToClipboard");
		toClipboard.setTooltip(new Tooltip(Messages.get("Snapshot.to_clipboard")));
		toClipboard.setOnAction(e -> takeSnapshot(false));

		Button toFile = new Button("");
		toFile.getStyleClass().add("btnSnapshotToFile");
		toFile.setTooltip(new Tooltip(Messages.get("Snapshot.to_file")));
		toFile.setOnAction(e -> takeSnapshot(true));

		Button close = new Button();
		close.getStyleClass().add("exitButton");
		close.getStyleClass().add(SystemTrayHelper.isMac() ? "exitButtonMac" : "exitButtonWin");
		close.setOnAction(e -> this.frame.closeOnFxThread());

		HBox snapshots = new HBox(toClipboard, toFile);
		// This left margin separates the snapshot buttons from the title text.
		HBox.setMargin(toClipboard, new Insets(0, 0, 0, 40));
		if (SystemTrayHelper.isMac()) {
			setLeft(new HBox(10, close, label, snapshots));
		} else {
			setLeft(new HBox(label, snapshots));
			setRight(close);
		}
	}

	private void takeSnapshot(boolean toFile) {
		// The request is ignored while an earlier snapshot dialog is still showing, so only one is
		// open at a time.
		if (this.snapshot != null && this.snapshot.isShowing()) {
			return;
		}
		SnapshotMode mode = this.frame.getCurrentControl() instanceof AlternateControl ? SnapshotMode.SNAPSHOT_FOR_SLIDER
				: SnapshotMode.SNAPSHOT_FOR_BUTTON;
		this.snapshot = new SnapshotDialog(this.frame, new SnapshotListener() {
			@Override
			public void onSnapshotReady(SnapshotDialog dialog, WritableImage image) {
				// The flag captured from the button decides the destination, and the clipboard or
				// file chooser work is posted to the FX thread.
				Platform.runLater(() -> {
					if (toFile) {
						saveToFile(image);
					} else {
						ClipboardContent content = new ClipboardContent();
						content.putImage(image);
						Clipboard.getSystemClipboard().setContent(content);
					}
				});
			}

			@Override
			public void onSnapshotError(SnapshotDialog dialog, int code) {
				// Errors show an alert whose localized title has the dialog's numeric code
				// appended in parentheses.
				AlertHelper.showError(Messages.get("Snapshot.file_snapshot_title") + " (" + code + ")");
			}
		}, mode);
		this.snapshot.initOwner(this.frame);
		this.snapshot.show();
	}

	private void saveToFile(WritableImage image) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(Messages.get("Snapshot.to_file"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PNG", "*.png"));
		chooser.setInitialFileName("snapshot.png");
		File file = chooser.showSaveDialog(this.frame);
		// A cancelled chooser returns null, and nothing is written.
		if (file == null) {
			return;
		}
		try {
			ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);
		} catch (IOException e) {
			AlertHelper.showError(e.getLocalizedMessage());
		}
	}

	/**
	 * Closes any open snapshot dialog, removes the bar's children and drops the frame reference.
	 */
	public final void dispose() {
		if (this.snapshot != null) {
			this.snapshot.close();
			this.snapshot = null;
		}
		getChildren().clear();
		this.frame = null;
	}
}
