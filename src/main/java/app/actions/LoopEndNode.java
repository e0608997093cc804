/*
 * An action whose loop id is its kLoopId property, or empty when unset.
 */
package app.actions;

import app.core.actions.Action;

public final class LoopEndNode extends Action {

	public String getLoopId() {
		Object id = getProperty("kLoopId");
		return id != null ? id.toString() : "";
	}
}
