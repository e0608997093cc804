package app.event.state;

import java.util.function.BiConsumer;

final class CClosure14 implements BiConsumer<String, String> {
	private final OnStateAwarenessChange action;

	CClosure14(OnStateAwarenessChange action) {
		this.action = action;
	}

	@Override
	public final void accept(String stateId, String name) {
		this.action.setStateId(stateId);
		this.action.cachedName = name;
		this.action.pluginSelector.setText(name);
		this.action.pluginSelector.applyWidth();
	}
}
