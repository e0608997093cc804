/*
 * Keeps the application's list of named global states. The list is loaded once from states.json in
 * the data directory when the singleton is built, and the whole file is rewritten after each add
 * or update. Lookups match ids ignoring case. Each add or update also publishes the state to
 * StateRegistry, registering it as a variable and setting its current value; these calls run after
 * the lock on this registry is released.
 */
package app.custom.state;

import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.core.model.ComboItem;
import app.core.states.ActionVariable;
import app.core.states.StateRegistry;
import app.custom.state.model.GlobalState;
import app.state.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GlobalStateRegistry {

	/**
	 * Built lazily by getInstance, which is synchronized so concurrent first calls create only one
	 * registry.
	 */
	private static GlobalStateRegistry instance;

	private final File file = new File(AppPaths.getDataDirectory(), "states.json");
	private final List<GlobalState> states = new ArrayList<>();

	private GlobalStateRegistry() {
		load();
	}

	public static synchronized GlobalStateRegistry getInstance() {
		if (instance == null) {
			instance = new GlobalStateRegistry();
		}
		return instance;
	}

	public synchronized List<GlobalState> getStates() {
		// Returns a copy, so callers can iterate without holding the lock while other threads add
		// states.
		return new ArrayList<>(states);
	}

	/**
	 * Linear scan that returns the first state whose id equals the argument ignoring case, or
	 * null; a null id finds nothing because equalsIgnoreCase(null) is false.
	 */
	public synchronized GlobalState getState(String id) {
		for (GlobalState state : states) {
			if (state.getId().equalsIgnoreCase(id)) {
				return state;
			}
		}
		return null;
	}

	public String getName(String id) {
		GlobalState state = getState(id);
		return state != null ? state.getName() : "";
	}

	public boolean containsKey(String key) {
		return getState(key) != null;
	}

	/**
	 * Returns 0 when a state with the same id (ignoring case) and exactly the same name exists, 2
	 * when the id clashed and was renamed, and 1 otherwise. Renaming changes the passed state's
	 * own id to the base id plus -copyN, counting N up from 1 until free. For example, with "vol"
	 * and "vol-copy1" taken, "vol" becomes "vol-copy2".
	 */
	public int register(GlobalState state) {
		int result = 1;
		synchronized (this) {
			GlobalState existing = getState(state.getId());
			if (existing != null && existing.getName().equals(state.getName())) {
				return 0;
			}
			String id = state.getId();
			int copy = 0;
			while (containsKey(state.getId())) {
				state.setId(id + "-copy" + ++copy);
				result = 2;
			}
		}
		addState(state);
		return result;
	}

	/**
	 * Finds the state by its old key and may give it a new id; a null type keeps the current type.
	 * An unknown key saves and publishes nothing.
	 */
	public void updateState(String key, String id, String value, ComboItem type) {
		GlobalState state;
		synchronized (this) {
			state = getState(key);
			if (state == null) {
				return;
			}
			state.setId(id);
			state.setValue(value);
			if (type != null) {
				state.setType(type.getId());
			}
			save();
		}
		publish(state);
	}

	public void addState(GlobalState state) {
		synchronized (this) {
			states.add(state);
			save();
		}
		publish(state);
	}

	/**
	 * Registers a variable with the state's id, name and value, then sets that value as the
	 * current state.
	 */
	private void publish(GlobalState state) {
		StateRegistry.getInstance().registerVariable(new ActionVariable(state.getId(), state.getName()), state.getValue());
		StateRegistry.getInstance().setState(state.getId(), state.getValue());
	}

	private void load() {
		if (!file.exists()) {
			return;
		}
		try {
			// Expects an object with a "states" array. Each entry passes through toString before
			// parsing, so both JSON text strings, as save writes them, and nested objects are
			// read.
			JSONArray array = new JSONObject(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getJSONArray("states");
			for (int i = 0; i < array.length(); i++) {
				states.add(GlobalState.parse(array.get(i).toString()));
			}
		} catch (Exception e) {
			Logger.getInstance().error("State System", "Could not read values from " + file + ": " + e.getMessage());
			FileUtils2.keepCopy(file, "State System");
		}
	}

	/**
	 * Callers hold the lock. The full list is written each time, indented by 2; a write failure is
	 * only logged, so memory and file can differ until the next successful save.
	 */
	private void save() {
		JSONArray array = new JSONArray();
		for (GlobalState state : states) {
			// Each entry is stored as a string holding JSON text, not as a nested object.
			array.put(state.toJsonObject().toString());
		}
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), new JSONObject().put("states", array).toString(2), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.getInstance().error("State System", "Could not save values to " + file + ": " + e.getMessage());
		}
	}
}
