package app.integrations.photoshop.actions;

import app.core.actions.Action;

public final class PsCurrentTool extends Action {

	public PsCurrentTool() {
		setDefault("kC", 0);
		setDefault("kT", "");
	}
}
