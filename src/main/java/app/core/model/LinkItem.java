/*
 * Immutable holder of a link's title, display text and URL string, all fixed in the constructor.
 */
package app.core.model;

public final class LinkItem {
	private final String title;
	private final String text;
	private final String url;

	public LinkItem(String title, String text, String url) {
		this.title = title;
		this.text = text;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}
}
