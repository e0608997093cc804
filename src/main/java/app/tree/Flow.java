/*
 * A flow holds an id, a name and an ordered action list, and round-trips through JSON: fromJson
 * rebuilds each action from its text with ActionFactory, and toJson writes each action's serialize
 * output back. Ids and link targets come from FlowRegistry, so assignNewId and addSubFlows consult
 * it. The replace methods change actions by editing their serialized text and recreating them.
 */
package app.tree;

import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.logic.control.blocks.FlowLinkItem;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/** A flow template: a named, reusable list of actions that other action lists run through a flow link. */
public final class Flow {
	private int id;
	private String name;
	private ArrayList<Action> actions;

	public Flow(int id, String name, ArrayList<Action> actions) {
		this.id = id;
		this.name = name;
		// A null list becomes an empty one, and setActions does the same, so actions is never
		// null.
		this.actions = actions != null ? actions : new ArrayList<>();
	}

	public static Flow fromJson(JSONObject json) {
		ArrayList<Action> actions = new ArrayList<>();
		JSONArray list = json.optJSONArray("actions");
		// A missing "actions" key gives an empty list, and entries ActionFactory returns null for
		// are dropped.
		for (int i = 0; list != null && i < list.length(); i++) {
			Action action = ActionFactory.create(list.get(i).toString());
			if (action != null) {
				actions.add(action);
			}
		}
		// getInt and getString throw JSONException when id or name is absent.
		return new Flow(json.getInt("id"), json.getString("name"), actions);
	}

	public JSONObject toJson() {
		JSONArray list = new JSONArray();
		for (Action action : actions) {
			list.put(new JSONObject(action.serialize()));
		}
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("name", name);
		json.put("actions", list);
		return json;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** Gives the flow a random id no registered flow has, and returns it. */
	public int assignNewId() {
		Random random = new Random();
		do {
			// Ids fall in 0 to 99998; a collision just costs another draw.
			id = random.nextInt(99999);
		} while (FlowRegistry.getInstance().getFlow(id) != null);
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, not a copy, so changes to it change this flow.
	 */
	public ArrayList<Action> getActions() {
		return actions;
	}

	public void setActions(ArrayList<Action> actions) {
		this.actions = actions != null ? actions : new ArrayList<>();
	}

	public ArrayList<Action> getContent() {
		return getActions();
	}

	/** Appends the flows this flow links to, and the flows those link to, that the list does not hold yet. */
	public void addSubFlows(ArrayList<Flow> flows) {
		for (Action action : actions) {
			if (action instanceof FlowLinkItem) {
				Flow linked = FlowRegistry.getInstance().getFlow(((FlowLinkItem) action).getFlowId());
				// Flow does not override equals, so contains compares identity; checking it before
				// recursing also ends cycles, e.g. A links B and B links A adds each once.
				if (linked != null && !flows.contains(linked)) {
					flows.add(linked);
					linked.addSubFlows(flows);
				}
			}
		}
	}

	public void addLinkedFlows(ArrayList<Flow> flows) {
		addSubFlows(flows);
	}

	public void replaceStateId(String oldId, String newId) {
		replaceText(oldId, newId);
	}

	public void replaceFlowName(String oldName, String newName) {
		replaceText(oldName, newName);
	}

	public void replaceMiscFile(String oldName, String newName) {
		replaceText(oldName, newName);
	}

	public void replaceFlowId(Integer oldId, Integer newId) {
		for (Action action : actions) {
			if (action instanceof FlowLinkItem && ((FlowLinkItem) action).getFlowId() == oldId) {
				action.setProperty("kFlowId", newId);
			}
		}
	}

	private void replaceText(String oldText, String newText) {
		// Replaces every occurrence of oldText anywhere in an action's JSON; an action is rebuilt
		// only when its text changed, and kept when ActionFactory returns null.
		for (int i = 0; i < actions.size(); i++) {
			String json = actions.get(i).serialize();
			String replaced = json.replace(oldText, newText);
			if (!replaced.equals(json)) {
				Action action = ActionFactory.create(replaced);
				if (action != null) {
					actions.set(i, action);
				}
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
