/*
 * Accepts a drag over the pane as a copy only when three things hold: the pane has a drop
 * listener, the drag did not start from this pane, and the drag carries files or a string.
 */
package app.core.editor;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

final class DragOverHandler implements EventHandler<DragEvent> {

	private final DragDropPane pane;

	DragOverHandler(DragDropPane pane) {
		this.pane = pane;
	}

	@Override
	public void handle(DragEvent event) {
		Dragboard board = event.getDragboard();
		if (pane.listener != null && event.getGestureSource() != pane && (board.hasFiles() || board.hasString())) {
			event.acceptTransferModes(TransferMode.COPY);
		}
		event.consume();
	}
}
