/*
 * Names of Twitch event values for whispers, follows, redemptions, bits, subscriptions and chat
 * modes, each tied to one string key. contextKey and id always hold the same key, so either field
 * can be used.
 */
package app.twitch;

public enum TwitchState {
	/**
	 * Each key is the constant's name in lower case with a "twitch_" prefix, e.g. BITS_USED
	 * becomes "twitch_bits_used".
	 */
	WHISPER_LOGIN("twitch_whisper_login"),
	WHISPER_DISPLAY_NAME("twitch_whisper_display_name"),
	WHISPER_MESSAGE("twitch_whisper_message"),
	FOLLOW_USER_NAME("twitch_follow_user_name"),
	FOLLOW_DISPLAY_NAME("twitch_follow_display_name"),
	REDEEM_USER_LOGIN("twitch_redeem_user_login"),
	REDEEM_USER_DISPLAY_NAME("twitch_redeem_user_display_name"),
	REDEEM_REWARD_TITLE("twitch_redeem_reward_title"),
	REDEEM_REWARD_COST("twitch_redeem_reward_cost"),
	REDEEM_USER_INPUT("twitch_redeem_user_input"),
	REDEEM_REWARD_NAME("twitch_redeem_reward_name"),
	BITS_USER_NAME("twitch_bits_user_name"),
	BITS_USED("twitch_bits_used"),
	BITS_TOTAL_USED("twitch_bits_total_used"),
	BITS_CHAT_MESSAGE("twitch_bits_chat_message"),
	BITS_CONTEXT("twitch_bits_context"),
	BITS_IS_ANONYMOUS("twitch_bits_is_anonymous"),
	SUB_TYPE("twitch_sub_type"),
	SUB_DISPLAY_NAME("twitch_sub_display_name"),
	SUB_USER_NAME("twitch_sub_user_name"),
	SUB_RECIPIENT_DISPLAY_NAME("twitch_sub_recipient_display_name"),
	SUB_RECIPIENT_USER_NAME("twitch_sub_recipient_user_name"),
	SUB_MONTHS("twitch_sub_months"),
	SUB_MULTI_MONTH_DURATION("twitch_sub_multi_month_duration"),
	SUB_CUMULATIVE_MONTHS("twitch_sub_cumulative_months"),
	SUB_MESSAGE("twitch_sub_message"),
	SUB_IS_GIFT("twitch_sub_is_gift"),
	SUB_PLAN_NAME("twitch_sub_plan_name"),
	SUB_PLAN("twitch_sub_plan"),
	FOLLOWERS_MODE("twitch_followers_mode"),
	SLOW_MODE("twitch_slow_mode"),
	EMOTE_ONLY_MODE("twitch_emote_only_mode"),
	R9K_MODE("twitch_r9k_mode");

	public final String contextKey;
	public final String id;

	/**
	 * Both fields get the same string, e.g. SUB_PLAN has contextKey and id "twitch_sub_plan".
	 */
	TwitchState(String key) {
		this.contextKey = key;
		this.id = key;
	}
}
