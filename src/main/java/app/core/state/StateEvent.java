package app.core.state;

import app.core.binding.Binding;

/**
 * Posted on the event bus by StateRegistry when a state's value changes.
 */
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

	/** 1 when this change sets the state named to the value or, negated, to another value; 2 otherwise: how an event entry judges a change. */
	public static int judge(Binding binding, String stateId, String value, boolean negated) {
		// Ids and values compare ignoring case. A null event value gives 2, even when negated.
		return binding instanceof StateEvent event && event.stateId.equalsIgnoreCase(stateId) && event.value != null
				&& event.value.equalsIgnoreCase(value) != negated ? 1 : 2;
	}
}
