/*
 * Callback with one method that receives the chosen value as an Object.
 */
package app.image.adjust;

public interface ISelectionListener {

	void onSelect(Object value);
}
