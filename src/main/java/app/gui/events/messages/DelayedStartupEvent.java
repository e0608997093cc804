/*
 * Marker class with no fields; its type alone carries the message.
 */
package app.gui.events.messages;

public final class DelayedStartupEvent {
}
