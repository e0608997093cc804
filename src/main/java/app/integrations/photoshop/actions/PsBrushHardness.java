package app.integrations.photoshop.actions;

import app.core.actions.Action;

public final class PsBrushHardness extends Action {

	public PsBrushHardness() {
		setDefault("kC", 0);
		setDefault("kT", 0);
	}
}
