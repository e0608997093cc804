/*
 * An action whose constructor only sets the default of "kO" to 1.
 */
package app.integrations.streamelements.actions;

import app.core.actions.Action;

public final class ObsMediaRequestShowOnStream extends Action {

	public ObsMediaRequestShowOnStream() {
		setDefault("kO", 1);
	}
}
