package app.integrations.photoshop.actions;

import app.core.actions.Action;
import app.core.dialogs2.SettingRow;

import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public final class PsLayerVisibility extends Action {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 3));

	public PsLayerVisibility() {
		PsCurrentTool.event(this, "layer_visibility");
		setDefault("kC", "visible");
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		if (settingRow == null) {
			settingRow = PsCurrentTool.choiceRow(this, "layer_visibility", "visible", "hidden");
		}
		return settingRow;
	}
}
