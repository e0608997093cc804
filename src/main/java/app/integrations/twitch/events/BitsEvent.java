/*
 * Carries a bits event: the user name and bit count are fixed when built, while the action context
 * and event type are set later and stay null until their setters run.
 */
package app.integrations.twitch.events;

import app.core.model.ActionContext;

public final class BitsEvent {

	private final String userName;
	private final int bits;
	private ActionContext context;
	private String eventType;

	public BitsEvent(String userName, int bits) {
		this.userName = userName;
		this.bits = bits;
	}

	public String getUserName() {
		return userName;
	}

	public int getBits() {
		return bits;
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
