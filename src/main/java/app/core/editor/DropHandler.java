/*
 * Receives dropped file paths and premade ids, and onDrop forwards to onFileDrop.
 */
package app.core.editor;

public interface DropHandler {

	void onFileDrop(String path);

	void onPremadeDrop(String premadeId);

	default void onDrop(String path) {
		onFileDrop(path);
	}
}
