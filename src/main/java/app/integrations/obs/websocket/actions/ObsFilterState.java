package app.integrations.obs.websocket.actions;

import app.core.actions.Action;

public final class ObsFilterState extends Action {

	public String getSourceName() {
		Object name = getProperty("kSourceName");
		return name != null ? name.toString() : "";
	}

	public String getFilterName() {
		Object name = getProperty("kFilterName");
		return name != null ? name.toString() : "";
	}

	/** True when the filter's current state (the value of state {@code id}) is the one this action waits for. */
	public boolean evaluate(String id, String value) {
		// A missing kState never matches. The comparison ignores case.
		Object state = getProperty("kState");
		return state != null && state.toString().equalsIgnoreCase(value);
	}
}
