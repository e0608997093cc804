/*
 * Callback a TagChip calls with itself when its remove button is clicked.
 */
package app.core.editor;

public interface ChipRemoveListener {
	public void onRemoveClicked(TagChip chip);
}
