/*
 * Condition on a filter's current value. The source and filter names read as empty when unset, the
 * compare mode kC defaults to 0 and the target kT defaults to empty.
 */
package app.integrations.obs.websocket.actions;

import app.core.actions.Action;

public final class ObsFilterValue extends Action {

	public ObsFilterValue() {
		setDefault("kC", 0);
		setDefault("kT", "");
	}

	public String getSourceName() {
		Object name = getProperty("kSourceName");
		return name != null ? name.toString() : "";
	}

	public String getFilterName() {
		Object name = getProperty("kFilterName");
		return name != null ? name.toString() : "";
	}

	/** Compares the filter's current value (the value of state {@code id}) with kT: kC 0 equals, 1 not equals, 2 greater, 3 less. */
	public boolean evaluate(String id, String value) {
		String target = getProperty("kT").toString();
		int comparator = (Integer) getProperty("kC");
		if (comparator == 0 || comparator == 1) {
			// Modes 0 and 1 compare as text ignoring case, so "ON" equals "on"; mode 1 inverts the
			// result.
			return value.equalsIgnoreCase(target) == (comparator == 0);
		}
		try {
			// Modes 2 and 3 compare as numbers, e.g. "10" is greater than "9.5"; non-numeric text
			// on either side, or any other mode, gives false.
			int order = Double.compare(Double.parseDouble(value), Double.parseDouble(target));
			return comparator == 2 ? order > 0 : comparator == 3 && order < 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
