/*
 * Binding that holds one File, fixed at construction and returned by getFile.
 */
package app.filechange.model;

import app.core.binding.Binding;

import java.io.File;

public final class FileTarget extends Binding {

	private final File file;

	public FileTarget(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
