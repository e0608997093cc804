/*
 * An action exposing its kPage property as a page name, or empty when unset.
 */
package app.actions.navigation;

import app.core.actions.Action;

public final class ActionArgs extends Action {

	public String getPageName() {
		Object page = getProperty("kPage");
		return page != null ? page.toString() : "";
	}
}
