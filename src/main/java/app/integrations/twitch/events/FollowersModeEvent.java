/*
 * Holds one flag, fixed when built, telling whether followers mode is enabled.
 */
package app.integrations.twitch.events;

public final class FollowersModeEvent {

	private final boolean enabled;

	public FollowersModeEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
