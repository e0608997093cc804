/*
 * An event with no data; its type alone marks it when it is posted.
 */
package app.apple.actions.events;

public final class PreRestartEvent {
}
