/*
 * Mutable bean pairing a label and a boolean value with a GridPosition key; the setters accept any
 * value, null included.
 */
package app.core.model;

public class BoolState {

	private String label;
	private boolean value;
	private GridPosition key;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	public GridPosition getKey() {
		return key;
	}

	public void setKey(GridPosition key) {
		this.key = key;
	}
}
