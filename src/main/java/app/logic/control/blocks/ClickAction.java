package app.logic.control.blocks;

import app.core.actions.Action;

/** ELSE: its rows run when the IF before it did not hold. */
public final class ClickAction extends Action {

	public static String actionType = "LOGIC_ELSE";

	public ClickAction() {
		// Every new instance gets the same fixed type, name and edit flag.
		setProperty("kActionType", actionType);
		setProperty("kName", "ELSE");
		setProperty("kIsEdit", false);
	}
}
