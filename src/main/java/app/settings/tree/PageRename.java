/*
 * Mutable record of a page rename holding old and new values for name, key and id, each set as a
 * pair. All six start as empty strings, so a value that was never set reads as empty, not null.
 */
package app.settings.tree;

public final class PageRename {
	private String oldName = "";
	private String newName = "";
	private String oldKey = "";
	private String newKey = "";
	private String oldId = "";
	private String newId = "";

	public void setNames(String oldName, String newName) {
		this.oldName = oldName;
		this.newName = newName;
	}

	public void setKeys(String oldKey, String newKey) {
		this.oldKey = oldKey;
		this.newKey = newKey;
	}

	public void setIds(String oldId, String newId) {
		this.oldId = oldId;
		this.newId = newId;
	}

	public String getOldName() {
		return oldName;
	}

	public String getNewName() {
		return newName;
	}

	public String getOldKey() {
		return oldKey;
	}

	public String getNewKey() {
		return newKey;
	}

	public String getOldId() {
		return oldId;
	}

	public String getNewId() {
		return newId;
	}
}
