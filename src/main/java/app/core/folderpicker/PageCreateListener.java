/*
 * Receives a requested new page or folder name and its parent folder path.
 */
package app.core.folderpicker;

public interface PageCreateListener {
	void onCreatePage(String pageName, String folderPath);

	void onCreateFolder(String folderName, String parentFolder);
}
