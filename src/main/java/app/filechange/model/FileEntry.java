/*
 * Holds a named file path with an enabled flag, which the two-argument constructor sets to true.
 */
package app.filechange.model;

import app.core.model.ActionContext;
import app.state.StateManager;

public class FileEntry {

	private String path;
	private boolean enabled;
	private String name;

	public FileEntry(final String name, final String path) {
		enabled = true;
		this.path = path;
		this.name = name;
	}

	public FileEntry(final String name, final String path, final boolean e) {
		enabled = e;
		this.path = path;
		this.name = name;
	}

	public final String getPath() {
		// Resolves variables in the stored path with a null context on each call, so the raw
		// stored path is never returned.
		return StateManager.replaceVariables(path, (ActionContext) null);
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final String getName() {
		return name;
	}

}
