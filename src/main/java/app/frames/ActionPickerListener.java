/*
 * Passes each action picked in the action picker to the flow editor through addActionInfo; search
 * text changes are ignored.
 */
package app.frames;

import app.core.actions.ActionInfo;
import app.core.actions.ActionListener2;

final class ActionPickerListener implements ActionListener2 {
	private final FlowEditorStage stage;

	ActionPickerListener(FlowEditorStage stage) {
		this.stage = stage;
	}

	@Override
	public final void onActionSelected(ActionInfo info) {
		this.stage.addActionInfo(info);
	}

	@Override
	public final void onSearchChanged(String text) {
	}
}
