/*
 * Callback that receives an editor's new text value after a change.
 */
package app.core.editor;

@FunctionalInterface
public interface ValueListener {
	void onValueChanged(String text);
}
