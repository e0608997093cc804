/*
 * Immutable id and name string pair, both fixed at construction.
 */
package app.core.model;

public final class ListEntry {

	private final String id;
	private final String name;

	public ListEntry(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}
}
