/*
 * A single-constant enum, PUBSUB, that FollowEvent stores as its source.
 */
package app.integrations.twitch.model;

public enum TwitchSource {
	PUBSUB
}
