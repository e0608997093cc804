/*
 * Callback interface that receives a chosen path as a string.
 */
package app.dialogs.path;

public interface PathChosenListener {
	void onPathChosen(String path);
}
