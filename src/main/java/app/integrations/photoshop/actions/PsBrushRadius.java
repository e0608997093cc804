package app.integrations.photoshop.actions;

import app.core.actions.Action;

public final class PsBrushRadius extends Action {

	public PsBrushRadius() {
		setDefault("kC", 0);
		setDefault("kT", 0);
	}
}
