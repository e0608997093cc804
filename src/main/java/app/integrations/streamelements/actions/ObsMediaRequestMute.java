/*
 * An action that adds nothing to Action beyond defaulting "kO" to 1.
 */
package app.integrations.streamelements.actions;

import app.core.actions.Action;

public final class ObsMediaRequestMute extends Action {

	public ObsMediaRequestMute() {
		setDefault("kO", 1);
	}
}
