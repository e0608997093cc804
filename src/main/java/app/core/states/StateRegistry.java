/*
 * A lazily created singleton registry of string states keyed by id, kept in insertion order, plus
 * a separate map of numeric states. initialize registers the built-in variables with empty values,
 * calls DynamicTextPanel.registerBuiltins, and then loads the global states through reload.
 * setState stores a value and posts a StateEvent on the event bus only for a new id or a changed
 * value. Every map access is synchronized on the instance.
 */
package app.core.states;

import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.core.dialogs2.DynamicTextPanel;
import app.core.state.StateEvent;
import app.custom.state.GlobalStateRegistry;
import app.custom.state.model.GlobalState;
import app.state.EventBusHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class StateRegistry {

	private static StateRegistry instance;

	/**
	 * LinkedHashMap keeps registration order, so after initialize getStates lists the built-ins
	 * first.
	 */
	private final Map<String, StateInfo> states = new LinkedHashMap<>();
	private final Map<String, Double> numericStates = new HashMap<>();

	private StateRegistry() {
	}

	public static synchronized StateRegistry getInstance() {
		if (instance == null) {
			instance = new StateRegistry();
		}
		return instance;
	}

	public static StateRegistry get() {
		return getInstance();
	}

	public void initialize() {
		for (ActionVariable variable : MuteState.BUILT_IN) {
			registerVariable(variable, "");
		}
		DynamicTextPanel.registerBuiltins();
		reload();
	}

	/**
	 * Registering an id that already exists replaces only its definition, so a reload refreshes
	 * names without overwriting values already set. New ids start with the global state's value.
	 */
	public void reload() {
		for (GlobalState state : GlobalStateRegistry.getInstance().getStates()) {
			registerVariable(new ActionVariable(state.getId(), state.getName()), state.getValue());
		}
	}

	public synchronized List<StateInfo> getStates() {
		// Returns a copy that callers can iterate without the lock; the StateInfo objects in it
		// are the registry's own.
		return new ArrayList<>(states.values());
	}

	public synchronized StateInfo getState(String id) {
		return states.get(id);
	}

	public StateInfo find(String id) {
		return getState(id);
	}

	/**
	 * The first registration stores defaultValue; later ones keep the current value and swap only
	 * the definition.
	 */
	public synchronized void registerVariable(ActionVariable variable, String defaultValue) {
		StateInfo info = states.get(variable.id);
		if (info == null) {
			states.put(variable.id, new StateInfo(variable, defaultValue));
		} else {
			info.setDefinition(variable);
		}
	}

	public void setState(String id, String value) {
		synchronized (this) {
			StateInfo info = states.get(id);
			if (info == null) {
				// An unknown id is created on the spot, with the id used as both id and name, and
				// it still triggers an event.
				states.put(id, new StateInfo(new ActionVariable(id, id), value));
			} else if (Objects.equals(info.getValue(), value)) {
				// Equal values, including two nulls, return without posting, so repeated identical
				// updates never reach subscribers.
				return;
			} else {
				info.setValue(value);
			}
		}
		// Posting after the synchronized block ends keeps subscribers from running while the
		// registry lock is held.
		EventBusHolder.getBus().post(new StateEvent(id, value));
	}

	public void setValue(String id, String value) {
		setState(id, value);
	}

	public void setNumericState(String id, double value, boolean sendToDevice) {
		synchronized (this) {
			// Stores the value times 100, so 0.5 is stored as 50.0, while the device receives the
			// unscaled value rounded, so 0.5 is sent as 1.
			numericStates.put(id, value * 100);
		}
		if (sendToDevice) {
			ClientConnection connection = ConnectionManager.getInstance().getMainConnection();
			if (connection != null) {
				connection.sendSliderValue(id, (int) Math.round(value));
			}
		}
	}

	public synchronized double getFloat(String id) {
		// Returns -1.0 for an id that was never set; otherwise it returns the stored value,
		// already multiplied by 100.
		return numericStates.getOrDefault(id, -1.0);
	}
}
