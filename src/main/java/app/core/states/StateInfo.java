/*
 * Pairs a variable definition with its current value. The fields are volatile so other threads see
 * the latest write, and the package-private setters limit changes to app.core.states.
 */
package app.core.states;

public final class StateInfo {

	private volatile ActionVariable definition;
	private volatile String value;

	StateInfo(ActionVariable definition, String value) {
		this.definition = definition;
		this.value = value;
	}

	public ActionVariable getDefinition() {
		return definition;
	}

	public String getValue() {
		return value;
	}

	void setDefinition(ActionVariable definition) {
		this.definition = definition;
	}

	void setValue(String value) {
		this.value = value;
	}
}
