/*
 * Receives every part of a flow when it is saved: id, name, event action, trigger and cooldown
 * actions, event info, cooldown and queue lane.
 */
package app.frames;

import app.core.actions.Action;
import app.core.actions.ActionInfo;

import java.util.ArrayList;

public interface FlowSaveCallback {

	void onSave(int id, String name, Action eventAction, ArrayList<Action> triggerActions, ArrayList<Action> cooldownActions, ActionInfo event,
			long cooldown, int queueLane);
}
