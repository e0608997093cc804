/*
 * A stage that registers itself on the shared event bus when it is constructed.
 */
package app.gui.buttontheme;

import app.state.EventBusHolder;

import javafx.stage.Stage;

public class SubscriberStage extends Stage {

	public SubscriberStage() {
		EventBusHolder.getBus().register(this);
	}
}
