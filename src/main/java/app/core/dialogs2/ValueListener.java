/*
 * Callback that receives a changed value as a plain Object.
 */
package app.core.dialogs2;

@FunctionalInterface
public interface ValueListener {
	void onValueChanged(Object value);
}
