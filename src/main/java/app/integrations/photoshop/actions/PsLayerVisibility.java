/*
 * An action tied to the current layer's visibility. The constructor registers it with
 * PsCurrentTool under "layer_visibility" and defaults the "kC" choice to "visible". evaluate
 * passes that choice and the state id "ps_current_layer_visibility" to StateEvent.judge, and the
 * settings pane offers "visible" or "hidden".
 */
package app.integrations.photoshop.actions;

import app.core.actions.Action;
import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.dialogs2.SettingRow;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.state.StateEvent;

import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public final class PsLayerVisibility extends Action {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 1, 3));

	public PsLayerVisibility() {
		PsCurrentTool.event(this, "layer_visibility");
		setDefault("kC", "visible");
	}

	@Override
	public int evaluate(Binding binding, Page page, int x, int y, ActionContext context, ClientConnection connection) {
		return StateEvent.judge(binding, "ps_current_layer_visibility", (String) getProperty("kC"), false);
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		// The row is built on the first call and cached in settingRow, so later calls return it
		// and ignore the size and radius arguments.
		if (settingRow == null) {
			settingRow = PsCurrentTool.choiceRow(this, "layer_visibility", "visible", "hidden");
		}
		return settingRow;
	}
}
