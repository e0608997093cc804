package app.core.state;

import app.core.binding.Binding;

public final class StateEvent extends Binding {

	private final String stateId;
	private final String value;

	public StateEvent(String stateId, String value) {
		this.stateId = stateId;
		this.value = value;
	}

	public String getStateId() {
		return stateId;
	}

	public String getValue() {
		return value;
	}
}
