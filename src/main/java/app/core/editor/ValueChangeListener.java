/*
 * NumberSpinner reports its new and previous values here, each multiplied by its scale.
 */
package app.core.editor;

public interface ValueChangeListener {
	public void onValueChanged(double newValue, double oldValue);
}
