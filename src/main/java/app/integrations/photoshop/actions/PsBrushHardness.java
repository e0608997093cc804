package app.integrations.photoshop.actions;

import app.core.actions.Action;
import app.core.dialogs2.SettingRow;

import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public final class PsBrushHardness extends Action {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 3));

	public PsBrushHardness() {
		PsCurrentTool.event(this, "brush_hardness");
		setDefault("kC", 0);
		setDefault("kT", 0);
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		if (settingRow == null) {
			settingRow = PsCurrentTool.compareRow(this, "brush_hardness", true);
		}
		return settingRow;
	}
}
