package app.logic.control.blocks;

import app.core.actions.Action;
import app.core.dialogs2.SettingRow;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/** Opens a block of rows, closed by its IfBlockMarker: the rows run in order; switched off, the block is skipped. */
public final class EndBlockNode extends Action {

	public static String actionType = "LOGIC_END_BLOCK";

	public EndBlockNode() {
		setProperty("kActionType", actionType);
		setProperty("kName", Messages.get("Logic.end_block"));
		setProperty("kColorIndex", 0);
		setProperty("kIsEdit", false);
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		// A new row is built on each call. It holds only a label, because the block has no
		// setting.
		SettingRow row = new SettingRow(this);
		row.addPrimaryLabel(5, Messages.get("Logic.label_end_block"));
		return row;
	}
}
