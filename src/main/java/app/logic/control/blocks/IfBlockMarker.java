/*
 * A fixed action with no settings: its name and its only row label both come from the
 * "Logic.label_stop" message.
 */
package app.logic.control.blocks;

import app.core.actions.Action;
import app.core.dialogs2.SettingRow;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/** Closes the block an EndBlockNode opens. */
public final class IfBlockMarker extends Action {

	public static String actionType = "LOGIC_END_BLOCK_MARKER";

	public IfBlockMarker() {
		setProperty("kActionType", actionType);
		setProperty("kName", Messages.get("Logic.label_stop"));
		setProperty("kColorIndex", 0);
		setProperty("kIsEdit", false);
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		// Each call builds a fresh row; nothing is cached.
		SettingRow row = new SettingRow(this);
		row.addPrimaryLabel(5, Messages.get("Logic.label_stop"));
		return row;
	}
}
