/*
 * Carries a channel points redemption as display name and reward title, both fixed when built. The
 * action context and event type are filled in afterwards through setters and read back as null
 * before that.
 */
package app.integrations.twitch.events;

import app.core.model.ActionContext;

public final class ChannelPointsEvent {

	private final String displayName;
	private final String rewardTitle;
	private ActionContext context;
	private String eventType;

	public ChannelPointsEvent(String displayName, String rewardTitle) {
		this.displayName = displayName;
		this.rewardTitle = rewardTitle;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getRewardTitle() {
		return rewardTitle;
	}

	public ActionContext getContext() {
		return context;
	}

	public void setContext(ActionContext context) {
		this.context = context;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
}
