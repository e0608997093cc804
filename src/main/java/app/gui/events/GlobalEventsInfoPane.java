/*
 * Info panel showing the global-events title and explanation, using the controls-pane layout.
 */
package app.gui.events;

import app.gui.pages.ControlsPane;

public final class GlobalEventsInfoPane extends ControlsPane {

	public GlobalEventsInfoPane() {
		super("MainStage.sub_title_events_info", "GlobalEventsPane.explain_text");
	}
}
