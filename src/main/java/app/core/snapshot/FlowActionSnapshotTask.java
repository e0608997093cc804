/*
 * Task that renders one action of a flow, picked by index, as an image row. It hands the renderer
 * the action, its index, the actions just before and after it, and the layouts list.
 */
package app.core.snapshot;

import app.core.actions.Action;
import app.frames.FlowEditorStage;
import app.state.SystemTrayHelper;
import app.tree.Flow;

import java.util.ArrayList;

import javafx.concurrent.Task;
import javafx.scene.image.WritableImage;

final class FlowActionSnapshotTask extends Task<WritableImage> {
	private final Flow flow;
	private final int index;
	private final FlowEditorStage editor;
	private final ArrayList<SystemTrayHelper> layouts;

	FlowActionSnapshotTask(SnapshotDialog dialog, Flow flow, int index, FlowEditorStage editor, ArrayList<SystemTrayHelper> layouts) {
		this.flow = flow;
		this.index = index;
		this.editor = editor;
		this.layouts = layouts;
	}

	@Override
	protected final WritableImage call() {
		ArrayList<Action> actions = this.flow.getActions();
		// The index must lie within the action list. At the ends, null stands in for the missing
		// neighbour; for example, index 0 of three actions gives previous null and next
		// actions[1].
		Action previous = this.index > 0 ? actions.get(this.index - 1) : null;
		Action next = this.index + 1 < actions.size() ? actions.get(this.index + 1) : null;
		return this.editor.getTriggerActions().renderRowSnapshot(actions.get(this.index), this.index, previous, next, this.layouts);
	}
}
