package app.integrations.photoshop.actions;

import app.core.actions.Action;
import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.dialogs2.SettingRow;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.state.StateEvent;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public final class PsCurrentTool extends Action {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 1, 3));

	public PsCurrentTool() {
		event(this, "tool");
		setDefault("kC", 0);
		setDefault("kT", "");
	}

	/** Names, colours and flags a Photoshop event row the way the button editor lists events. */
	static void event(Action action, String what) {
		action.setProperty("kName", Messages.get("Events.photoshop_" + what + "_changes"));
		action.setProperty("kColorIndex", 0);
		action.setProperty("kIsEvent", true);
	}

	/** "Photoshop X [is|is not] [value]": kC 0 or 1, kT the text or, when numeric, the number. */
	static SettingRow compareRow(Action action, String what, boolean numeric) {
		SettingRow row = new SettingRow(action);
		row.addPrimaryLabel(1, Messages.get("Events.photoshop_" + what + "_label"));
		row.addComboBox(2, ((int) action.getProperty("kC")) == 1 ? "is not" : "is", new ArrayList<>(Arrays.asList("is", "is not")),
				value -> action.setProperty("kC", "is not".equals(value) ? 1 : 0));
		row.addPlainTextField(3, String.valueOf(action.getProperty("kT")), value -> {
			if (!numeric) {
				action.setProperty("kT", value.toString().trim());
			} else if (value.toString().trim().matches("\\d+")) {
				action.setProperty("kT", Integer.parseInt(value.toString().trim()));
			}
		});
		return row;
	}

	/** Judges a change of the Photoshop state behind a compare row: kC 1 is "is not". */
	static int judge(Action action, Binding binding, String stateId) {
		return StateEvent.judge(binding, stateId, String.valueOf(action.getProperty("kT")), ((int) action.getProperty("kC")) == 1);
	}

	/** "Photoshop layer is [one of the values]": kC the value. */
	static SettingRow choiceRow(Action action, String what, String... values) {
		SettingRow row = new SettingRow(action);
		row.addPrimaryLabel(1, Messages.get("Events.photoshop_" + what + "_label"));
		row.addComboBox(3, (String) action.getProperty("kC"), new ArrayList<>(Arrays.asList(values)), value -> action.setProperty("kC", value));
		return row;
	}

	@Override
	public int evaluate(Binding binding, Page page, int x, int y, ActionContext context, ClientConnection connection) {
		return judge(this, binding, "ps_current_tool");
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		if (settingRow == null) {
			// Text row: the trimmed input is always stored.
			settingRow = compareRow(this, "tool", false);
		}
		return settingRow;
	}
}
