package app.logic.control.blocks;

import app.core.actions.Action;

/** END IF: closes an IF or IF / ELSE block. */
public final class EndIfBlockMarker extends Action {

	public static String actionType = "LOGIC_END_IF";

	public EndIfBlockMarker() {
		// Every new instance gets the same fixed type, name and edit flag.
		setProperty("kActionType", actionType);
		setProperty("kName", "END IF");
		setProperty("kIsEdit", false);
	}
}
