/*
 * Receives a picked plugin state as an id and a display name, stores both on the owning action,
 * and shows the name on the action's selector control.
 */
package app.event.state;

import java.util.function.BiConsumer;

final class PluginStatePickedCallback implements BiConsumer<String, String> {
	private final OnStateAwarenessChange action;

	PluginStatePickedCallback(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void accept(String stateId, String name) {
		this.action.setStateId(stateId);
		this.action.cachedName = name;
		// The text is set before applyWidth is called, so that step works with the new name.
		this.action.pluginSelector.setText(name);
		this.action.pluginSelector.applyWidth();
	}
}
