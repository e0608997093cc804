/*
 * Carries a follower's display name, fixed when built; the action context and the TwitchSource it
 * came from are set afterwards and stay null until then.
 */
package app.integrations.twitch.events;

import app.core.model.ActionContext;
import app.integrations.twitch.model.TwitchSource;

public final class FollowEvent {

	private final String displayName;
	private ActionContext context;
	private TwitchSource source;

	public FollowEvent(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ActionContext getContext() {
		return context;
	}

	public void setContext(ActionContext context) {
		this.context = context;
	}

	public TwitchSource getSource() {
		return source;
	}

	public void setSource(TwitchSource source) {
		this.source = source;
	}
}
