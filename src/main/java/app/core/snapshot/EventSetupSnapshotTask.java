/*
 * Task that snapshots the editor's event-setup node over a #4b4b4b fill, so transparent areas come
 * out grey. Passing null as the image makes JavaFX allocate a new image sized to the node.
 */
package app.core.snapshot;

import app.frames.FlowEditorStage;

import javafx.concurrent.Task;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

final class EventSetupSnapshotTask extends Task<WritableImage> {
	private final FlowEditorStage editor;

	EventSetupSnapshotTask(SnapshotDialog dialog, FlowEditorStage editor) {
		this.editor = editor;
	}

	@Override
	protected final WritableImage call() {
		SnapshotParameters params = new SnapshotParameters();
		params.setFill(Color.web("#4b4b4b"));
		return this.editor.getEventSetupNode().snapshot(params, null);
	}
}
