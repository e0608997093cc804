package app.frames;

import app.core.actions.ActionInfo;
import app.core.actions.ActionListener2;

final class BClosure5 implements ActionListener2 {
	private final FlowEditorStage stage;

	BClosure5(FlowEditorStage stage) {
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
