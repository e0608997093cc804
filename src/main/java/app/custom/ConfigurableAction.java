/*
 * Stores a plug-in event's settings in the inherited property bag under k-prefixed keys and, as a
 * trigger, matches state events against them. evaluate returns 1 when the binding is a StateEvent
 * whose state id equals kId and whose value matches the chosen kValue ignoring case. It returns 2
 * in every other case.
 */
package app.custom;

import app.core.actions.Action;
import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.state.StateEvent;

import java.util.ArrayList;

/** A plug-in event: it fires when the plug-in state of its id takes the chosen value. */
public class ConfigurableAction extends Action {

	public void setPluginId(String pluginId) {
		setProperty("kPluginId", pluginId);
	}

	public void setId(String id) {
		setProperty("kId", id);
	}

	public void setKind(int kind) {
		setProperty("kKind", kind);
	}

	public void setName(String name) {
		setProperty("kName", name);
	}

	public void setFormat(String format) {
		setProperty("kFormat", format);
	}

	public void setDescription(String description) {
		setProperty("kDescription", description);
	}

	/** The values the state can take; the first one is chosen until another is. */
	public void setDataList(ArrayList<?> values) {
		setProperty("kDataList", values);
		// A value is only defaulted when the list is non-empty and none was chosen before; ["On",
		// "Off"] picks "On", and an existing choice is kept.
		if (!values.isEmpty() && !hasProperty("kValue")) {
			setProperty("kValue", String.valueOf(values.get(0)));
		}
	}

	public String getStateKey() {
		Object id = getProperty("kId");
		// A missing id becomes "", so the equals check in evaluate never runs on null.
		return id != null ? id.toString() : "";
	}

	public String getValue() {
		Object value = getProperty("kValue");
		// Null when no value was chosen, which makes evaluate return 2.
		return value != null ? value.toString() : null;
	}

	@Override
	public boolean isTrigger() {
		return true;
	}

	@Override
	public int evaluate(Binding binding, Page page, int x, int y, ActionContext context, ClientConnection connection) {
		// getValue is checked for null before equalsIgnoreCase; a chosen "on" matches a state
		// value "ON".
		if (binding instanceof StateEvent && getStateKey().equals(((StateEvent) binding).getStateId()) && getValue() != null
				&& getValue().equalsIgnoreCase(((StateEvent) binding).getValue())) {
			return 1;
		}
		return 2;
	}
}
