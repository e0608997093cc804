/*
 * Catalogue of built-in state variables: stream and recording statuses, audio mute states, source
 * visibility, Twitch event fields and chat modes, and three inline variables. Each one is built
 * through state, which sets its possible values, or through inline, which replaces its
 * placeholder. BUILT_IN is the list StateRegistry.initialize registers, in this order, with empty
 * values. The two visibility variables and the Keys objects are not in that list.
 */
package app.core.states;

import app.twitch.TwitchState;

import java.util.List;

public final class MuteState {

	/**
	 * Value strings shared by the mute and visibility variables below.
	 */
	public static final String MUTED = "Muted";
	public static final String UNMUTED = "Unmuted";
	public static final String VISIBLE = "visible";
	public static final String INVISIBLE = "invisible";

	/**
	 * Listed values give the allowed values in order; STREAMING_STATUS, for example, allows
	 * offline, starting, live, ending and reconnecting.
	 */
	public static final ActionVariable STREAMING_STATUS = state("slobs_streaming_status", "Streamlabs streaming status", "offline", "starting", "live", "ending", "reconnecting");
	public static final ActionVariable RECORDING_STATUS = state("slobs_recording_status", "Streamlabs recording status", "offline", "starting", "recording", "stopping");
	/**
	 * Aliases that refer to the same objects as the two status variables, so a change to a public
	 * field through one shows through the other.
	 */
	public static final ActionVariable LISTED_STATE = STREAMING_STATUS;
	public static final ActionVariable SECOND_LISTED_STATE = RECORDING_STATUS;
	/**
	 * These ids contain parentheses and spaces and are used as they are, giving placeholders such
	 * as ${value:(Windows Audio Current OUT Mute State)}.
	 */
	public static final ActionVariable TOGGLE_STATE = state("(Windows Audio Current OUT Mute State)", "Default audio output mute state", MUTED, UNMUTED);
	public static final ActionVariable SECOND_TOGGLE_STATE = state("(Windows Audio Current IN Mute State)", "Default audio input mute state", MUTED, UNMUTED);
	public static final ActionVariable COMPACT_TOGGLE_STATE = state("obs_studio_mode", "OBS studio mode", "On", "Off");

	/**
	 * VISIBILITY_KEYS reuses SOURCE_VISIBILITY's id, trailing underscore included, as its prefix.
	 */
	public static final ActionVariable SOURCE_VISIBILITY = state("obs_source_visibility_", "OBS source visibility", VISIBLE, INVISIBLE);
	public static final ActionVariable ITEM_VISIBILITY = state("slobs_source_visibility_", "Streamlabs source visibility", "Shown", "Hidden");
	public static final Keys VISIBILITY_KEYS = new Keys(SOURCE_VISIBILITY.id);
	public static final Keys FILTER_KEYS = new Keys("obs_filter_state_");

	/**
	 * Variables built without listed values keep an empty values list.
	 */
	public static final ActionVariable WHISPER_SENDER = state("twitch_whisper_sender", "Twitch last whisper sender");
	public static final ActionVariable WHISPER_MESSAGE = state("twitch_whisper_message", "Twitch last whisper message");
	public static final ActionVariable LAST_FOLLOWER = state("twitch_last_follower", "Twitch last follower");
	public static final ActionVariable REDEEM_USER = state("twitch_redeem_user", "Twitch last channel point redeemer");
	public static final ActionVariable REDEEM_USER_INPUT = state("twitch_redeem_user_input", "Twitch last channel point redeem input");
	public static final ActionVariable BITS_USER = state("twitch_bits_user", "Twitch last bits user");
	public static final ActionVariable BITS_AMOUNT = state("twitch_bits_amount", "Twitch last bits amount");
	public static final ActionVariable BITS_MESSAGE = state("twitch_bits_message", "Twitch last bits message");
	public static final ActionVariable BITS_CONTEXT = state("twitch_bits_context", "Twitch last bits context");
	public static final ActionVariable SUB_GIFTER = state("twitch_sub_gifter", "Twitch last subscription gifter");
	public static final ActionVariable SUB_RECIPIENT = state("twitch_sub_recipient", "Twitch last subscriber");
	public static final ActionVariable RESUB_USER = state("twitch_resub_user", "Twitch last resubscriber");
	/**
	 * Chat-mode ids are taken from TwitchState, so both classes use one key string.
	 */
	public static final ActionVariable FOLLOWERS_MODE = state(TwitchState.FOLLOWERS_MODE.id, "Twitch followers-only mode", "On", "Off");
	public static final ActionVariable SLOW_MODE = state(TwitchState.SLOW_MODE.id, "Twitch slow mode", "On", "Off");
	public static final ActionVariable EMOTE_ONLY_MODE = state(TwitchState.EMOTE_ONLY_MODE.id, "Twitch emote-only mode", "On", "Off");
	public static final ActionVariable R9K_MODE = state(TwitchState.R9K_MODE.id, "Twitch unique-chat (r9k) mode", "On", "Off");

	/**
	 * Inline variables get ids inline_variable_1 to inline_variable_3 and placeholders ${inline:1}
	 * to ${inline:3}, not the ${value:...} form.
	 */
	public static final ActionVariable FIRST_INLINE_VARIABLE = inline(1);
	public static final ActionVariable SECOND_INLINE_VARIABLE = inline(2);
	public static final ActionVariable THIRD_INLINE_VARIABLE = inline(3);

	/**
	 * Static fields initialise in textual order, so every constant listed here must be declared
	 * above this line. Otherwise a null element would reach List.of, which rejects nulls.
	 */
	public static final List<ActionVariable> BUILT_IN = List.of(STREAMING_STATUS, RECORDING_STATUS, TOGGLE_STATE,
			SECOND_TOGGLE_STATE, COMPACT_TOGGLE_STATE, WHISPER_SENDER, WHISPER_MESSAGE, LAST_FOLLOWER, REDEEM_USER,
			REDEEM_USER_INPUT, BITS_USER, BITS_AMOUNT, BITS_MESSAGE, BITS_CONTEXT, SUB_GIFTER, SUB_RECIPIENT, RESUB_USER,
			FOLLOWERS_MODE, SLOW_MODE, EMOTE_ONLY_MODE, R9K_MODE,
			FIRST_INLINE_VARIABLE, SECOND_INLINE_VARIABLE, THIRD_INLINE_VARIABLE);

	private MuteState() {
	}

	/**
	 * Helper for variables with a fixed value set; called with no values, it leaves the list
	 * empty.
	 */
	private static ActionVariable state(String id, String name, String... values) {
		ActionVariable variable = new ActionVariable(id, name);
		variable.setPossibleValues(values);
		return variable;
	}

	/**
	 * Overwrites the placeholder the constructor set; for example, index 2 gives ${inline:2}.
	 */
	private static ActionVariable inline(int index) {
		ActionVariable variable = new ActionVariable("inline_variable_" + index, "Inline variable " + index);
		variable.placeholder = "${inline:" + index + "}";
		return variable;
	}

	/**
	 * Holds only a key prefix; the package-private constructor limits creation to this package.
	 */
	public static final class Keys {

		public final String prefix;

		Keys(String prefix) {
			this.prefix = prefix;
		}
	}
}
