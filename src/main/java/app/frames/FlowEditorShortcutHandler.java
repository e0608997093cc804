/*
 * Keyboard shortcuts for the flow editor's active action list: Escape clears the selection, Delete
 * removes the selected actions, and C, V and A copy, paste and select all when Control is held, or
 * Command on Mac.
 */
package app.frames;

import app.core.actions.ActionsTableView;
import app.state.SystemTrayHelper;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

final class FlowEditorShortcutHandler implements EventHandler<KeyEvent> {
	private final FlowEditorStage stage;

	FlowEditorShortcutHandler(FlowEditorStage stage) {
		this.stage = stage;
	}

	@Override
	public final void handle(KeyEvent event) {
		ActionsTableView list = this.stage.getActiveActionList();
		boolean control = SystemTrayHelper.isMac() ? event.isMetaDown() : event.isControlDown();
		if (event.getCode() == KeyCode.ESCAPE) {
			list.clearSelectionIfAny();
		} else if (event.getCode() == KeyCode.DELETE) {
			list.deleteSelectedActions();
		} else if (control && event.getCode() == KeyCode.C && !list.getSelectionModel().getSelectedIndices().isEmpty()) {
			list.copyActions(null);
		} else if (control && event.getCode() == KeyCode.V) {
			// Pasted actions go after the last row, then the list is reloaded.
			list.pasteActions(list.getItems().size());
			list.reloadItems();
		} else if (control && event.getCode() == KeyCode.A) {
			list.selectAllRows();
		} else {
			// Other keys are not consumed, so they still reach the rest of the scene.
			return;
		}
		event.consume();
	}
}
