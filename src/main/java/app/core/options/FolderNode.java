/*
 * Tree entry for the page browser, holding a title shown by toString, a path and a folder flag.
 * isPage is just the flag's negation, so anything not marked as a folder counts as a page.
 * setFolder is package-private, so only code in this package marks folders. getName and getLabel
 * return the title.
 */
package app.core.options;

public final class FolderNode {
	private String title = "";
	private String path = "";
	private boolean folder;

	public boolean isFolder() {
		return folder;
	}

	public boolean isPage() {
		return !folder;
	}

	void setFolder(boolean folder) {
		this.folder = folder;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return getTitle();
	}

	public String getLabel() {
		return getTitle();
	}

	@Override
	public String toString() {
		return title;
	}
}
