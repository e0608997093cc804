/*
 * Handles chip events for a TagEditor2. Removal is posted to the FX thread, and then a commit
 * follows. A commit recollects the editor's text, notifies its value listener, and rebuilds the
 * chips.
 */
package app.core.editor;

import javafx.application.Platform;

final class PlainTagEditorChipListener implements EditableChipListener {
	private final TagEditor2 editor;

	PlainTagEditorChipListener(TagEditor2 editor) {
		this.editor = editor;
	}

	@Override
	public void onRemoveRequested(EditableChip chip) {
		Platform.runLater(() -> {
			this.editor.tagBox.getChildren().remove(chip);
			this.onEditCommitted(chip);
		});
	}

	@Override
	public void onEditCommitted(EditableChip chip) {
		this.editor.text = this.editor.collectText();
		if (this.editor.changeListener != null) {
			this.editor.changeListener.onValueChanged(this.editor.text);
		}
		this.editor.rebuild();
	}
}
