/*
 * Carries a whisper's sender display name and text, both fixed when built. Only the action context
 * can be set later, and it stays null until then.
 */
package app.integrations.twitch.events;

import app.core.model.ActionContext;

public final class WhisperEvent {

	private final String displayName;
	private final String message;
	private ActionContext context;

	public WhisperEvent(String displayName, String message) {
		this.displayName = displayName;
		this.message = message;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMessage() {
		return message;
	}

	public ActionContext getContext() {
		return context;
	}

	public void setContext(ActionContext context) {
		this.context = context;
	}
}
