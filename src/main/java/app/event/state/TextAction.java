package app.event.state;

import app.core.actions.Action;

/** "When state X is (not) value": the catalogue passes the state id as its text. */
public final class TextAction extends Action {

	public void setText(String stateName) {
		setProperty("kStateName", stateName);
	}

	public String getStateName() {
		Object name = getProperty("kStateName");
		return name != null ? name.toString() : "";
	}

	public boolean isNegated() {
		return Boolean.TRUE.equals(getProperty("kNegated"));
	}

	public String getValue() {
		Object value = getProperty("kValue");
		return value != null ? value.toString() : "";
	}
}
