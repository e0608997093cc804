/*
 * Immutable event carrying a state id, an optional grid position and a string value. The boolean
 * constructor stores "true" or "false", and the string constructor leaves the position null.
 */
package app.core.states.events;

import app.core.model.GridPosition;

public final class StateChangeEvent {

	private final String stateId;
	private final GridPosition position;
	private final String value;

	public StateChangeEvent(String stateId, GridPosition position, boolean value) {
		this.stateId = stateId;
		this.position = position;
		this.value = String.valueOf(value);
	}

	public StateChangeEvent(String stateId, String value) {
		this.stateId = stateId;
		this.position = null;
		this.value = value;
	}

	public String getStateId() {
		return stateId;
	}

	public GridPosition getPosition() {
		return position;
	}

	public String getValue() {
		return value;
	}
}
