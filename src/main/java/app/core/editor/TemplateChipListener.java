/*
 * Passes chip events to a TemplateEditor. A removal, deferred with runLater, first drops the chip
 * from its box; both events then re-join the lines into the editor's text, notify its listener if
 * set, and rebuild the lines.
 */
package app.core.editor;

import javafx.application.Platform;
import javafx.scene.layout.HBox;

final class TemplateChipListener implements EditableChipListener { TemplateChipListener(TemplateEditor o, HBox b) { this.editor = o; this.box = b; }
	private TemplateEditor editor; private final HBox box;
	@Override public void onRemoveRequested(EditableChip c) { Platform.runLater(() -> {
		box.getChildren().remove(c);
		this.editor.text = this.editor.joinLines();
		if (this.editor.listener != null) this.editor.listener.accept(this.editor.getText3());
		this.editor.rebuildLines();
	});
	}
	@Override public void onEditCommitted(EditableChip c) {
		this.editor.text = this.editor.joinLines();
		if (this.editor.listener != null) this.editor.listener.accept(this.editor.getText3());
		this.editor.rebuildLines();
	}
}
