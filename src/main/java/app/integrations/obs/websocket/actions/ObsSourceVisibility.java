/*
 * Reads a source name, empty when unset, and a visibility flag that is true only when kVisible
 * holds Boolean.TRUE.
 */
package app.integrations.obs.websocket.actions;

import app.core.actions.Action;

public final class ObsSourceVisibility extends Action {

	public String getName() {
		Object name = getProperty("kSourceName");
		return name != null ? name.toString() : "";
	}

	public boolean isVisible() {
		return Boolean.TRUE.equals(getProperty("kVisible"));
	}
}
