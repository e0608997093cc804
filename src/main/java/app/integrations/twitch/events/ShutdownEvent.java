/*
 * Has no fields or methods, so the type alone marks the event.
 */
package app.integrations.twitch.events;

public final class ShutdownEvent {
}
