/*
 * Opens a button editor holding one HTTP GET action and no events, then takes a button snapshot
 * through SnapshotDialog. Afterwards it checks the image, the editor's action rows and the log.
 * The listener turns either a finished image or an error code into the outcome of a
 * CompletableFuture, which the test waits on.
 */
package app.core.snapshot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.action.http.HttpGetAction;
import app.core.logging.Logger;
import app.core.model.ButtonConfig;
import app.frames.TouchButtonEditorFrame;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.image.WritableImage;

import org.junit.jupiter.api.Test;

class SnapshotDialogTest {

	@Test
	void buttonWithoutEventsIsWrittenAndItsRowsStay() throws Exception {
		TestData.useTempDataFolder();
		HttpGetAction get = new HttpGetAction();
		get.setUrl("http://127.0.0.1/lights");
		ButtonConfig button = new ButtonConfig();
		// The single primary action gives the editor one row in its primary list, which is checked
		// after the snapshot.
		button.getPrimaryActions().add(get);
		CompletableFuture<WritableImage> written = new CompletableFuture<>();
		TouchButtonEditorFrame editor = TestData.onFx(() -> {
			TouchButtonEditorFrame frame = new TouchButtonEditorFrame(null);
			frame.loadState(0, 0, button, 100, 100);
			frame.show();
			return frame;
		});
		TestData.onFx(() -> {
			new SnapshotDialog(editor, new SnapshotListener() {
				@Override
				public void onSnapshotReady(SnapshotDialog dialog, WritableImage image) {
					written.complete(image);
				}

				@Override
				public void onSnapshotError(SnapshotDialog dialog, int code) {
					// An error code fails the future, so the get below throws instead of waiting
					// the full 30 seconds.
					written.completeExceptionally(new AssertionError("snapshot error " + code));
				}
			}, SnapshotMode.SNAPSHOT_FOR_BUTTON).show();
			return null;
		});

		assertNotNull(written.get(30, TimeUnit.SECONDS));
		// The image must be at least 600 pixels wide.
		assertTrue(written.get().getWidth() >= 600, "the 600 pixel banner is cut: " + written.get().getWidth());
		TestData.onFx(() -> {
			// After the snapshot, the pane of the first action row must still belong to the
			// editor's scene.
			assertSame(editor.getScene(), editor.getPrimaryList().getActions().get(0).getPane().getScene());
			editor.close();
			return null;
		});
		// The log must hold no snapshot failure line.
		assertFalse(Files.readString(Logger.logFile).contains("Failed to create snapshot"));
	}
}
