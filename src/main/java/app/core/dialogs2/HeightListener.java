/*
 * Callback that receives a new height as an int.
 */
package app.core.dialogs2;

@FunctionalInterface
public interface HeightListener {
	void onHeightChanged(int height);
}
