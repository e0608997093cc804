/*
 * Listens for a tab's selection event and asks the owning flow editor stage to refresh only when
 * that tab has just become selected.
 */
package app.frames;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Tab;

final class TriggerTabSelectionHandler implements EventHandler<Event> {
	private final FlowEditorStage stage;
	private final Tab tab;

	TriggerTabSelectionHandler(FlowEditorStage stage, Tab tab) {
		this.stage = stage;
		this.tab = tab;
	}

	@Override
	public final void handle(Event event) {
		if (this.tab.isSelected()) {
			this.stage.refreshAfterTabChange();
		}
	}
}
