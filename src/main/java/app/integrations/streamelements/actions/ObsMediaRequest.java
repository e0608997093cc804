/*
 * An action that adds nothing to Action beyond defaulting "kO" to 1.
 */
package app.integrations.streamelements.actions;

import app.core.actions.Action;

public final class ObsMediaRequest extends Action {

	public ObsMediaRequest() {
		setDefault("kO", 1);
	}
}
