/*
 * Callback that receives the folder path DeleteFolderDialog reports when its delete button is
 * pressed.
 */
package app.core.folderpicker;

public interface FolderSelectionListener {
	void onFolderSelected(String path);
}
