/*
 * Callback through which ToggleSwitch reports its new state after a user click.
 */
package app.core.editor;

public interface ToggleListener {
	public void onValueChanged(boolean value);
}
