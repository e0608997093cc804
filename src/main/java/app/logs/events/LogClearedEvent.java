/*
 * Event type with no fields, so only its class can tell it apart from other events.
 */
package app.logs.events;

public final class LogClearedEvent {
}
