/*
 * Action-adding modes, each carrying a fixed panel-type number that getPanelType returns; the
 * numbers skip 3.
 */
package app.core.mode;

public enum ActionAddMode {
	FOR_BUTTON_EVENT(0),
	FOR_GLOBAL_EVENT_RUNS(1),
	FOR_BUTTON_HOLD(2),
	FOR_BUTTON_PRESSED(4),
	FOR_FLOWS(5),
	FOR_CONNECTORS(6);

	private final int panelType;

	ActionAddMode(int panelType) {
		this.panelType = panelType;
	}

	public int getPanelType() {
		return this.panelType;
	}

	public void reset() {
	}
}
