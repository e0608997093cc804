/*
 * An action with no behaviour of its own beyond a "kO" default of 1.
 */
package app.integrations.streamelements.actions;

import app.core.actions.Action;

public final class ObsMediaRequestVideo extends Action {

	public ObsMediaRequestVideo() {
		setDefault("kO", 1);
	}
}
