/*
 * Event type with no data; its type alone carries the signal.
 */
package app.twitch.events;

public final class TwitchStartEvent {
}
