/*
 * Event action on brush hardness changes. PsCurrentTool names and flags it, and evaluate judges
 * the ps_brush_hardness_value state against kT, with kC 1 meaning "is not". The pane is a numeric
 * compare row, built once and cached.
 */
package app.integrations.photoshop.actions;

import app.core.actions.Action;
import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.dialogs2.SettingRow;
import app.core.model.ActionContext;
import app.core.model.Page;

import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public final class PsBrushHardness extends Action {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 1, 3));

	public PsBrushHardness() {
		PsCurrentTool.event(this, "brush_hardness");
		setDefault("kC", 0);
		setDefault("kT", 0);
	}

	@Override
	public int evaluate(Binding binding, Page page, int x, int y, ActionContext context, ClientConnection connection) {
		return PsCurrentTool.judge(this, binding, "ps_brush_hardness_value");
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		if (settingRow == null) {
			// The numeric row stores only all-digit text, as an Integer: "50" becomes 50, while
			// "5.5" or "-3" leave kT unchanged.
			settingRow = PsCurrentTool.compareRow(this, "brush_hardness", true);
		}
		return settingRow;
	}
}
