/*
 * Holds one flag, fixed when built, telling whether emote-only mode is enabled.
 */
package app.integrations.twitch.events;

public final class EmoteOnlyModeEvent {

	private final boolean enabled;

	public EmoteOnlyModeEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
