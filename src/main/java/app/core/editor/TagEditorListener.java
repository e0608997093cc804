/*
 * Callbacks from TagEditor: each text edit, and the more button press.
 */
package app.core.editor;

public interface TagEditorListener {
	void onTextChanged(String text);
	void onEditorChanged(TagEditor me);
}
