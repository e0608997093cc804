/*
 * Editor control for slider-type buttons. It has one tab of connector actions and a SliderButton
 * preview, and it loads from and stores to the config's control action list.
 */
package app.core.editor.alternate;

import app.core.actions.ActionsTableView;
import app.core.editor.DragDropPane;
import app.core.editor.common.EditorControl;
import app.core.mode.ActionAddMode;
import app.core.model.ButtonConfig;
import app.core.widgets.slider.SliderButton;
import app.frames.Messages;
import app.frames.TouchButtonEditorFrame;

import java.util.ArrayList;

public final class AlternateControl extends EditorControl {

	public static final String CONTROL_NAME = Messages.get("controls.name_slider");

	private final ActionsTableView controlActions;

	public AlternateControl(TouchButtonEditorFrame frame) {
		super(frame);
		this.controlActions = addList("General.connectors", ActionAddMode.FOR_CONNECTORS);
	}

	@Override
	protected DragDropPane createPreview() {
		return new SliderButton();
	}

	@Override
	protected void loadActions(ButtonConfig config) {
		// The table gets a copy, so adding or removing rows leaves the config's list untouched
		// until storeActions runs.
		this.controlActions.setActions(new ArrayList<>(config.getControlActions()));
	}

	@Override
	protected void storeActions(ButtonConfig config) {
		// Clears and refills the list in place, so the config keeps its own list instance.
		config.getControlActions().clear();
		config.getControlActions().addAll(this.controlActions.getActions());
	}

	public final ActionsTableView getControlActions() {
		return this.controlActions;
	}
}
