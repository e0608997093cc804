/*
 * Handles chip events for a TagEditor. Removal from the row is posted to the FX thread and then
 * treated as a commit. A commit reads the current text, notifies the text listener, and rebuilds.
 */
package app.core.editor;

import javafx.application.Platform;

final class TagEditorChipListener implements EditableChipListener {
	private final TagEditor editor;

	TagEditorChipListener(TagEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onRemoveRequested(EditableChip chip) {
		Platform.runLater(() -> {
			this.editor.row.getChildren().remove(chip);
			this.onEditCommitted(chip);
		});
	}

	@Override
	public void onEditCommitted(EditableChip chip) {
		this.editor.text = this.editor.currentText();
		if (this.editor.listener != null) {
			this.editor.listener.onTextChanged(this.editor.text);
		}
		this.editor.rebuild();
	}
}
