/*
 * Holds one flag, fixed when built, telling whether slow mode is enabled.
 */
package app.integrations.twitch.events;

public final class SlowModeEvent {

	private final boolean enabled;

	public SlowModeEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
