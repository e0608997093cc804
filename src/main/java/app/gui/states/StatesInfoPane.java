/*
 * Passes a subtitle message key and an explanation-text key to ControlsPane.
 */
package app.gui.states;

import app.gui.pages.ControlsPane;

public final class StatesInfoPane extends ControlsPane {

	public StatesInfoPane() {
		super("MainStage.sub_title_states_info", "StatesPane.explain_text");
	}
}
