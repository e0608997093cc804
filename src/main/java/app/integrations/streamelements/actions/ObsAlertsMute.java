/*
 * An action whose only addition to Action is defaulting "kO" to 1.
 */
package app.integrations.streamelements.actions;

import app.core.actions.Action;

public final class ObsAlertsMute extends Action {

	public ObsAlertsMute() {
		setDefault("kO", 1);
	}
}
