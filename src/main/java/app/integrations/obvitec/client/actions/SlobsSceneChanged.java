package app.integrations.obvitec.client.actions;

import app.core.actions.Action;
import app.core.dialogs2.SettingRow;
import app.frames.Messages;
import app.obvitec.client.ObsSourceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class SlobsSceneChanged extends Action {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(Arrays.asList(0, 3));

	public SlobsSceneChanged() {
		setProperty("kName", Messages.get("Events.streamlabs_scene_changes"));
		setProperty("kColorIndex", 0);
		setProperty("kIsEvent", true);
	}

	public String getSceneName() {
		Object name = getProperty("kSceneName");
		return name != null ? name.toString() : "";
	}

	/** True for "is not": the action applies while the current scene differs. */
	@Override
	public boolean isActive() {
		return Boolean.TRUE.equals(getProperty("kNegated"));
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		if (settingRow == null) {
			settingRow = new SettingRow(this);
			settingRow.addPrimaryLabel(1, Messages.get("Events.streamlabs_scene_label"));
			settingRow.addComboBox(2, isActive() ? "is not" : "is", new ArrayList<>(Arrays.asList("is", "is not")), value -> setProperty("kNegated", "is not".equals(value)));
			settingRow.addComboBox(3, getSceneName(), new ArrayList<>(ObsSourceRegistry.getInstance().getSceneNames()), value -> setProperty("kSceneName", value));
		}
		return settingRow;
	}
}
