/*
 * Background task that returns the editor's cooldown action table as an image, produced by
 * snapshotTable(true).
 */
package app.core.snapshot;

import app.frames.FlowEditorStage;

import javafx.concurrent.Task;
import javafx.scene.image.WritableImage;

final class CooldownActionsSnapshotTask extends Task<WritableImage> {
	private final FlowEditorStage editor;

	CooldownActionsSnapshotTask(SnapshotDialog dialog, FlowEditorStage editor) {
		this.editor = editor;
	}

	@Override
	protected final WritableImage call() {
		return this.editor.getCooldownActions().snapshotTable(true);
	}
}
