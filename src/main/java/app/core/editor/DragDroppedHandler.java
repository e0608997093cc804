/*
 * Completes a drop on the owning pane by handing the drop listener one of two things, a file path
 * or the dragboard string. The listener call is posted to the FX thread with Platform.runLater, so
 * it runs after this handler returns.
 */
package app.core.editor;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;

final class DragDroppedHandler implements EventHandler<DragEvent> {

	private final DragDropPane pane;

	DragDroppedHandler(DragDropPane pane) {
		this.pane = pane;
	}

	@Override
	public void handle(DragEvent event) {
		Dragboard board = event.getDragboard();
		DropHandler handler = pane.listener;
		boolean done = false;
		if (handler != null) {
			if (board.hasFiles() && !board.getFiles().isEmpty()) {
				// Only the first dropped file is used, and any other files are ignored.
				String path = board.getFiles().get(0).getAbsolutePath();
				Platform.runLater(() -> handler.onFileDrop(path));
				done = true;
			} else if (board.hasString()) {
				String premadeId = board.getString();
				Platform.runLater(() -> handler.onPremadeDrop(premadeId));
				done = true;
			}
		}
		// This is false when no listener is set or when the board held neither files nor a string.
		event.setDropCompleted(done);
		event.consume();
	}
}
