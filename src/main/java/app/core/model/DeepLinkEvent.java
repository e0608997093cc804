/*
 * Immutable event with a numeric type, a page string and an optional grid position. The
 * two-argument constructor leaves the position null, so getPosition callers must handle null.
 */
package app.core.model;

public final class DeepLinkEvent {

	private final int type;
	private final String page;
	private final GridPosition position;

	public DeepLinkEvent(int type, String page) {
		this(type, page, null);
	}

	public DeepLinkEvent(int type, String page, GridPosition position) {
		this.type = type;
		this.page = page;
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public String getPage() {
		return page;
	}

	public GridPosition getPosition() {
		return position;
	}
}
