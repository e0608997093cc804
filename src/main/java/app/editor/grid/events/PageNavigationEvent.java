/*
 * Event naming a page path to open; PageSettingsHost opens it on the JavaFX thread.
 */
package app.editor.grid.events;

public final class PageNavigationEvent {

	private final String page;

	public PageNavigationEvent(String page) {
		this.page = page;
	}

	public String getPage() {
		return page;
	}
}
