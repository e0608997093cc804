/*
 * An action whose only addition to Action is defaulting "kO" to 1.
 */
package app.integrations.streamelements.actions;

import app.core.actions.Action;

public final class ObsAlertsPause extends Action {

	public ObsAlertsPause() {
		setDefault("kO", 1);
	}
}
