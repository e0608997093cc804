/*
 * Keeps every global event in one static list, loaded from JSON on the first getAll call and
 * written back in full after each save or remove. Each public static method is synchronized on the
 * class and calls getAll first, so the list exists before it changes. Fields are final, apart from
 * the contents of the action lists; copies are made by a JSON round trip through toJson and
 * fromJson. Saving also posts a file-watch request when the event action watches a file.
 */
package app.flows.events;

import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.filechange.action.OnFileChangeAction;
import app.filechange.model.FileEntry;
import app.state.EventBusHolder;
import app.state.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A global event: when its event action fires, its trigger actions run, or its cooldown actions while the cooldown
 * of the last run lasts. All events are kept in the data folder's events.json.
 */
public final class GlobalEvent {
	/**
	 * Null until first loaded; after that it holds every event in load order, with each saved
	 * event moved to the end.
	 */
	private static ArrayList<GlobalEvent> events;

	private final int id;
	private final String name;
	private final Action eventAction;
	private final String eventName;
	private final ArrayList<Action> triggerActions;
	private final ArrayList<Action> cooldownActions;
	private final long cooldown;
	private final int queueLane;

	public GlobalEvent(int id, String name, Action eventAction, String eventName, ArrayList<Action> triggerActions, ArrayList<Action> cooldownActions,
			long cooldown, int queueLane) {
		this.id = id;
		this.name = name;
		this.eventAction = eventAction;
		// Null text and lists become empty ones, so getters and toJson never meet null there,
		// while the event action itself may stay null.
		this.eventName = eventName != null ? eventName : "";
		this.triggerActions = triggerActions != null ? triggerActions : new ArrayList<>();
		this.cooldownActions = cooldownActions != null ? cooldownActions : new ArrayList<>();
		this.cooldown = cooldown;
		this.queueLane = queueLane;
	}

	private static File file() {
		return new File(AppPaths.getDataDirectory(), "events.json");
	}

	public static synchronized ArrayList<GlobalEvent> getAll() {
		// Loading happens only once; if the file does not exist the list simply starts empty.
		if (events == null) {
			events = new ArrayList<>();
			if (file().isFile()) {
				try {
					JSONArray list = new JSONObject(Files.readString(file().toPath(), StandardCharsets.UTF_8)).getJSONArray("events");
					for (int i = 0; i < list.length(); i++) {
						events.add(fromJson(list.getJSONObject(i)));
					}
				} catch (Exception e) {
					Logger.getInstance().error("Global Events", "Cannot read " + file().getAbsolutePath() + ": " + e.getMessage());
					FileUtils2.keepCopy(file(), "Global Events");
				}
			}
		}
		// Callers get a copy, so adding to or removing from it leaves the stored events unchanged.
		return new ArrayList<>(events);
	}

	/** Stores the event, replacing the one with the same id. */
	public static synchronized void save(GlobalEvent event) {
		getAll();
		// Removing by id before adding turns a save into a replace, and the saved event ends up
		// last in the list.
		events.removeIf(e -> e.id == event.id);
		events.add(event);
		write();
		// Runs after the write; write logs its own IO errors, so this step is reached either way.
		event.watchFile();
	}

	public void watchFile() {
		if (eventAction instanceof OnFileChangeAction) {
			EventBusHolder.getBus().post(new FileEntry(name, ((OnFileChangeAction) eventAction).getFilePath(), false));
		}
	}

	/** Whether another event than the given one (null for a new event) has that name. */
	public static synchronized boolean isNameTaken(String name, GlobalEvent event) {
		// Names compare ignoring case, so "Alert" clashes with "alert"; the given event's own id
		// is excluded, so keeping its current name is allowed.
		return getAll().stream().anyMatch(e -> e.name.equalsIgnoreCase(name) && (event == null || e.id != event.id));
	}

	public GlobalEvent copy() {
		// A copy made by serializing and parsing again, so its actions come from
		// ActionFactory.create on their serialized text rather than from this event's lists.
		return fromJson(toJson());
	}

	public static synchronized void remove(GlobalEvent event) {
		getAll();
		events.removeIf(e -> e.id == event.id);
		write();
	}

	/**
	 * Both callers hold the class lock and have loaded the list; it is written whole, under the
	 * key "events", indented by two spaces.
	 */
	private static void write() {
		JSONArray list = new JSONArray();
		for (GlobalEvent event : events) {
			list.put(event.toJson());
		}
		// Creates the data folder if needed, so the first save works even when the folder is
		// absent.
		file().getParentFile().mkdirs();
		try {
			Files.writeString(file().toPath(), new JSONObject().put("events", list).toString(2), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Only logged: the in-memory list keeps the change even when the file is not updated.
			Logger.getInstance().error("Global Events", "Cannot save " + file().getAbsolutePath() + ": " + e.getMessage());
		}
	}

	private static GlobalEvent fromJson(JSONObject json) {
		// An empty or missing event action becomes null instead of being passed to ActionFactory.
		String eventAction = json.optString("eventAction", "");
		// Missing optional keys take defaults: empty event name, empty action lists, cooldown 0
		// and queue lane -1; id and name are required, and getInt or getString throws if either is
		// absent.
		return new GlobalEvent(json.getInt("id"), json.getString("name"), eventAction.isEmpty() ? null : ActionFactory.create(eventAction),
				json.optString("eventName"), actions(json.optJSONArray("triggerActions")), actions(json.optJSONArray("cooldownActions")),
				json.optLong("cooldown"), json.optInt("queueLane", -1));
	}

	private static ArrayList<Action> actions(JSONArray list) {
		ArrayList<Action> actions = new ArrayList<>();
		// A missing array gives an empty list, and entries for which ActionFactory returns null
		// are dropped.
		for (int i = 0; list != null && i < list.length(); i++) {
			Action action = ActionFactory.create(list.get(i).toString());
			if (action != null) {
				actions.add(action);
			}
		}
		return actions;
	}

	private static JSONArray toJson(ArrayList<Action> actions) {
		JSONArray list = new JSONArray();
		for (Action action : actions) {
			// Each action's serialized text is parsed into a JSONObject so it nests as an object;
			// actions() turns it back into text with toString when reading.
			list.put(new JSONObject(action.serialize()));
		}
		return list;
	}

	private JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("name", name);
		// Unlike the action lists, the event action is stored as its serialized string, with an
		// empty string when there is none.
		json.put("eventAction", eventAction != null ? eventAction.serialize() : "");
		json.put("eventName", eventName);
		json.put("triggerActions", toJson(triggerActions));
		json.put("cooldownActions", toJson(cooldownActions));
		json.put("cooldown", cooldown);
		json.put("queueLane", queueLane);
		return json;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Action getEventAction() {
		return eventAction;
	}

	public String getEventName() {
		return eventName;
	}

	public ArrayList<Action> getTriggerActions() {
		return triggerActions;
	}

	public ArrayList<Action> getCooldownActions() {
		return cooldownActions;
	}

	public long getCooldown() {
		return cooldown;
	}

	public int getQueueLane() {
		return queueLane;
	}
}
