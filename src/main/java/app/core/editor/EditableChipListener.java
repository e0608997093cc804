/*
 * Receives an EditableChip's remove clicks and its edit commits when the editor loses focus.
 */
package app.core.editor;

public interface EditableChipListener {
	public void onRemoveRequested(EditableChip chip);
	public void onEditCommitted(EditableChip chip);
}
