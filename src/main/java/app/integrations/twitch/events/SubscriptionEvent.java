/*
 * Carries a subscription as gifter, receiver, an integer type and an integer tier, all fixed when
 * built. The action context and event type can change and stay null until set. Nothing here checks
 * the type or tier values.
 */
package app.integrations.twitch.events;

import app.core.model.ActionContext;

public final class SubscriptionEvent {

	private final String gifter;
	private final String receiver;
	private final int type;
	private final int tier;
	private ActionContext context;
	private String eventType;

	public SubscriptionEvent(String gifter, String receiver, int type, int tier) {
		this.gifter = gifter;
		this.receiver = receiver;
		this.type = type;
		this.tier = tier;
	}

	public String getGifter() {
		return gifter;
	}

	public String getReceiver() {
		return receiver;
	}

	public int getType() {
		return type;
	}

	public int getTier() {
		return tier;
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
