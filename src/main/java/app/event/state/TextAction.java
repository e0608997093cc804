/*
 * Event action whose settings are a state name, a value and an is or is-not switch, all kept as
 * properties; evaluate passes these three with the binding to StateEvent.judge. setText stores the
 * state name and takes the display name from the key "Events.label_" plus that name, which
 * Messages returns unchanged when the key is missing. buildPane builds its setting row once and
 * its combo boxes write their choices straight back into the properties.
 */
package app.event.state;

import app.core.actions.Action;
import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.dialogs2.SettingRow;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.state.StateEvent;
import app.frames.Messages;
import app.integrations.streaming.setup.ConfigState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/** "When state X is (not) value": the catalogue passes the state id as its text. */
public final class TextAction extends Action {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 1, 3));

	/**
	 * Every instance starts as an event with color index 0.
	 */
	public TextAction() {
		setProperty("kColorIndex", 0);
		setProperty("kIsEvent", true);
	}

	public void setText(String stateName) {
		setProperty("kStateName", stateName);
		setProperty("kName", Messages.get("Events.label_" + stateName));
	}

	public String getStateName() {
		Object name = getProperty("kStateName");
		// A missing name yields an empty string rather than null.
		return name != null ? name.toString() : "";
	}

	public boolean isNegated() {
		// Only a stored Boolean true counts; a missing or non-Boolean value reads as not negated.
		return Boolean.TRUE.equals(getProperty("kNegated"));
	}

	public String getValue() {
		Object value = getProperty("kValue");
		return value != null ? value.toString() : "";
	}

	@Override
	public int evaluate(Binding binding, Page page, int x, int y, ActionContext context, ClientConnection connection) {
		return StateEvent.judge(binding, getStateName(), getValue(), isNegated());
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		// The row is built on the first call and then reused, so the scene name list is read only
		// once per action.
		if (settingRow == null) {
			settingRow = new SettingRow(this);
			settingRow.addPrimaryLabel(1, getTitle());
			settingRow.addComboBox(2, isNegated() ? "is not" : "is", new ArrayList<>(Arrays.asList("is", "is not")), value -> setProperty("kNegated", "is not".equals(value)));
			// The choices are the scene names known at build time, and the one picked becomes the
			// value that evaluate compares against.
			settingRow.addComboBox(3, getValue(), new ArrayList<>(ConfigState.getInstance().getSceneNames()), value -> setProperty("kValue", value));
		}
		return settingRow;
	}
}
