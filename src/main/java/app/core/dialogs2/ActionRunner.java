/*
 * Executes a button's action list on a daemon thread, treating some node types as IF, ELSE and END
 * IF markers. dispatch finds the pressed button through the page registry and starts a runner. run
 * walks the list and uses blockEnd to jump past disabled blocks, false branches, or an ELSE
 * reached from a true branch. Linked flows recurse through runFlow with the same skipped list and
 * one shared ActionContext built per runner.
 */
package app.core.dialogs2;

import app.core.actions.Action;
import app.core.connection.ClientConnection;
import app.core.logging.Logger;
import app.core.model.ActionContext;
import app.core.model.ButtonConfig;
import app.core.model.GridPosition;
import app.core.model.Page;
import app.core.model.SceneMessage;
import app.core.options.PageManager;
import app.logic.control.blocks.ClickAction;
import app.logic.control.blocks.EndBlockNode;
import app.logic.control.blocks.EndIfBlockMarker;
import app.logic.control.blocks.FlowLinkItem;
import app.logic.control.blocks.IfBlockMarker;
import app.logic.control.blocks.IfConditionNode;
import app.modules.actions.file.ConditionNode;
import app.modules.actions.file.IfFileAction;
import app.tree.Flow;
import app.tree.FlowRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ActionRunner extends Thread {

	private final ArrayList<Action> actions;
	private final List<Class<?>> skipped;
	private final ActionContext context;

	public ActionRunner(ArrayList<Action> actions, ArrayList<Class<?>> skipped, String pageName, GridPosition position, boolean enabled,
			ClientConnection connection, JSONObject pageSettings) {
		super("Actions of " + pageName + " " + position);
		// Copied so that edits to the caller's list during a run do not change the walk.
		this.actions = new ArrayList<>(actions);
		this.skipped = skipped;
		this.context = new ActionContext(pageName, position, enabled, connection, pageSettings);
		// Daemon, so an unfinished run never keeps the JVM alive.
		setDaemon(true);
	}

	/** A button pressed on a device: runs the pressed button's actions; the message names the page, else the device's current one. */
	public static void dispatch(SceneMessage message, ClientConnection connection) {
		String path = message.getPagePath().isBlank() ? connection.pagePath : message.getPagePath();
		Page page = path == null ? null : PageManager.getInstance().getPage(path);
		ButtonConfig button = page == null ? null : page.getControl(message.getX(), message.getY());
		if (button == null) {
			Logger.getInstance().error("Actions", connection.getDeviceName() + " pressed " + message + ", which does not exist");
			return;
		}
		connection.setScene(message);
		new ActionRunner(button.getPrimaryActions(), null, page.getName(), new GridPosition(message.getX(), message.getY()), button.isEnabled(),
				connection, page.getSettings()).start();
	}

	@Override
	public void run() {
		run(actions, skipped, context);
	}

	/** Runs the list in order, honouring IF / ELSE / END IF blocks, blocks and linked flows; instances of the skipped classes are not executed. */
	public static void run(List<Action> list, List<Class<?>> skipped, ActionContext context) {
		// A jump sets i to the marker's index, and the loop's i++ then moves past it. For [If
		// false, A, ClickAction, B, EndIf], blockEnd returns 2, so B runs. When the If is true, A
		// runs and the ClickAction jumps to 4, skipping B.
		for (int i = 0; i < list.size(); i++) {
			Action action = list.get(i);
			// A disabled opener skips to its END IF and ignores any ELSE, so neither branch runs.
			if (opensBlock(action) && !action.isEnabled()) {
				i = blockEnd(list, i, false);
			} else if (action instanceof IfFileAction && !((IfFileAction) action).matches(context)) {
				i = blockEnd(list, i, true);
			} else if (action instanceof IfConditionNode && !((IfConditionNode) action).matches(context)) {
				i = blockEnd(list, i, true);
			} else if (action instanceof ClickAction) {
				i = blockEnd(list, i, false);
			} else if (action instanceof FlowLinkItem) {
				if (action.isEnabled()) {
					runFlow(((FlowLinkItem) action).getFlowId(), skipped, context);
				}
			} else if (action.isEnabled() && action.isRunnable() && !isSkipped(action, skipped)) {
				try {
					action.execute(context);
				} catch (Exception e) {
					Logger.getInstance().error("Actions", "Action " + action.getDescription() + " failed: " + e);
				}
			}
		}
	}

	private static boolean opensBlock(Action action) {
		return action instanceof IfConditionNode || action instanceof IfFileAction || action instanceof EndBlockNode;
	}

	/** Index of the END IF closing the block opened at {@code from}, or of its ELSE when {@code stopAtElse}. */
	private static int blockEnd(List<Action> list, int from, boolean stopAtElse) {
		// Nested openers raise depth and each closer lowers it; the closer met at depth 0 is the
		// match. An ELSE counts only at depth 0, so an ELSE inside a nested block is passed over.
		// Without a match the list size is returned, which ends the caller's loop.
		int depth = 0;
		for (int i = from + 1; i < list.size(); i++) {
			Action action = list.get(i);
			if (opensBlock(action)) {
				depth++;
			} else if (action instanceof EndIfBlockMarker || action instanceof ConditionNode || action instanceof IfBlockMarker) {
				if (depth-- == 0) {
					return i;
				}
			} else if (stopAtElse && depth == 0 && action instanceof ClickAction) {
				return i;
			}
		}
		return list.size();
	}

	private static void runFlow(int flowId, List<Class<?>> skipped, ActionContext context) {
		Flow flow = FlowRegistry.getInstance().getFlow(flowId);
		if (flow == null) {
			Logger.getInstance().error("Actions", "Linked flow " + flowId + " does not exist");
			return;
		}
		ArrayList<Action> flowActions = new ArrayList<>();
		// Each entry is cast to Action, so a flow holding any other type throws
		// ClassCastException.
		for (Object action : flow.getActions()) {
			flowActions.add((Action) action);
		}
		run(flowActions, skipped, context);
	}

	private static boolean isSkipped(Action action, List<Class<?>> skipped) {
		// A null list skips nothing; matching uses isInstance, so subclasses of a listed class are
		// skipped too.
		if (skipped != null) {
			for (Class<?> type : skipped) {
				if (type.isInstance(action)) {
					return true;
				}
			}
		}
		return false;
	}
}
