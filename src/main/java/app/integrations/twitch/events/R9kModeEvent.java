/*
 * Holds one flag, fixed when built, telling whether R9k mode is enabled.
 */
package app.integrations.twitch.events;

public final class R9kModeEvent {

	private final boolean enabled;

	public R9kModeEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
