package app.touchobject.frame;

import app.buttontheme.Theme;
import app.core.actions.Action;

/** A titled group of actions; a premade button's group keeps the theme it was set up with. */
public final class GroupBlockNode extends Action {

	/**
	 * A new group starts at depth 0.
	 */
	public void setup() {
		setDepth(0);
	}

	public void setDepth(int depth) {
		setProperty("kDepth", depth);
	}

	/**
	 * The theme is stored as JSON under kTheme.
	 */
	public void applyTo(Theme theme) {
		setProperty("kTheme", theme.toJson());
	}
}
