package app.integrations.xsplit.actions;

import app.core.actions.Action;

public final class XSplitSceneChanged extends Action {

	public String getSceneName() {
		Object name = getProperty("kSceneName");
		// Returns an empty string, never null, when no scene name is stored.
		return name != null ? name.toString() : "";
	}

	/** True for "is not": the action applies while the current scene differs. */
	@Override
	public boolean isActive() {
		return Boolean.TRUE.equals(getProperty("kNegated"));
	}
}
