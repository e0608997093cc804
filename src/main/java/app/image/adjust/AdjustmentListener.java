/*
 * Callback with one method that takes no arguments and returns nothing.
 */
package app.image.adjust;

public interface AdjustmentListener {

	void onChange();
}
