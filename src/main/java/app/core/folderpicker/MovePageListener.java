/*
 * Receives a chosen folder path, and onMoveTargetSelected forwards to onTargetFolderSelected.
 */
package app.core.folderpicker;

public interface MovePageListener {
	void onTargetFolderSelected(String folderPath);

	default void onMoveTargetSelected(String folderPath) {
		onTargetFolderSelected(folderPath);
	}
}
