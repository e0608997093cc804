/*
 * File kinds whose extension is the lower-cased constant name, each with a display label. matches
 * compares a path's ending without regard to case, so Foo.TPB matches TPB, and a null path never
 * matches.
 */
package app.core.fileassoc;

public enum FileType {
	TPP("plugin"),
	TPB("button"),
	TPE("asset"),
	TPF("flow"),
	TPI("icon pack"),
	TPZ("page");

	private final String label;

	FileType(String label) {
		this.label = label;
	}

	public boolean matches(String path) {
		return path != null && path.toLowerCase().endsWith("." + getExtension());
	}

	public String getKey() {
		return name();
	}

	public String getLabel() {
		return label;
	}

	public String getExtension() {
		return name().toLowerCase();
	}
}
