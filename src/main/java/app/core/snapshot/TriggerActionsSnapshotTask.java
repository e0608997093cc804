/*
 * Task that returns the editor's trigger action table as an image through snapshotTable(true).
 */
package app.core.snapshot;

import app.frames.FlowEditorStage;

import javafx.concurrent.Task;
import javafx.scene.image.WritableImage;

final class TriggerActionsSnapshotTask extends Task<WritableImage> {
	private final FlowEditorStage editor;

	TriggerActionsSnapshotTask(SnapshotDialog dialog, FlowEditorStage editor) {
		this.editor = editor;
	}

	@Override
	protected final WritableImage call() {
		return this.editor.getTriggerActions().snapshotTable(true);
	}
}
