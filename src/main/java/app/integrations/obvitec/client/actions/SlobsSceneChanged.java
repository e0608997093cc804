/*
 * Event action that compares the streaming app's scene-changed state with one chosen scene name,
 * set to either "is" or "is not". The chosen scene and the negation are stored as action
 * properties through the settings row. evaluate reads those properties back and hands them to
 * StateEvent.judge. The protected buildPane overload builds the row for this class and for the
 * scene collection subclass, which supplies its own label, value and choices.
 */
package app.integrations.obvitec.client.actions;

import app.core.actions.Action;
import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.dialogs2.SettingRow;
import app.core.dialogs2.ValueListener;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.state.StateEvent;
import app.frames.Messages;
import app.obvitec.client.ObsSourceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

public class SlobsSceneChanged extends Action {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 1, 3));

	public SlobsSceneChanged() {
		setProperty("kName", Messages.get("Events.streamlabs_scene_changes"));
		setProperty("kColorIndex", 0);
		setProperty("kIsEvent", true);
	}

	/**
	 * A missing property gives an empty name. Any other stored value is used through toString.
	 */
	public String getSceneName() {
		Object name = getProperty("kSceneName");
		return name != null ? name.toString() : "";
	}

	/** True for "is not": the action applies while the current scene differs. */
	@Override
	public boolean isActive() {
		// Only a stored Boolean.TRUE means "is not". A missing, null or non-Boolean property reads
		// as "is".
		return Boolean.TRUE.equals(getProperty("kNegated"));
	}

	@Override
	public int evaluate(Binding binding, Page page, int x, int y, ActionContext context, ClientConnection connection) {
		// The judgment is made entirely by StateEvent.judge, from the binding, this event's state
		// id, the stored scene name and the negation. Its int result is returned unchanged.
		return StateEvent.judge(binding, "STATE_ID_ON_SLOBS_SCENE_CHANGED", getSceneName(), isActive());
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		// The choices are the registry's scene names as they are at the moment the pane is first
		// built.
		return buildPane(Messages.get("Events.streamlabs_scene_label"), getSceneName(), ObsSourceRegistry.getInstance().getSceneNames(),
				value -> setProperty("kSceneName", value));
	}

	/** The row "label is / is not choice" of this event and the collection event; the choice is stored by the listener. */
	protected Pane buildPane(String label, String selected, List<String> choices, ValueListener listener) {
		// The row is built once and cached in settingRow. Later calls return the first row
		// unchanged, even if the label, selection or list of choices has changed since.
		if (settingRow == null) {
			settingRow = new SettingRow(this);
			settingRow.addPrimaryLabel(1, label);
			// Only the exact text "is not" stores true. Any other choice stores false.
			settingRow.addComboBox(2, isActive() ? "is not" : "is", new ArrayList<>(Arrays.asList("is", "is not")), value -> setProperty("kNegated", "is not".equals(value)));
			// The choices are copied into a new list before being handed to the combo box.
			settingRow.addComboBox(3, selected, new ArrayList<>(choices), listener);
		}
		return settingRow;
	}
}
