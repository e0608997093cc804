/*
 * Empty event posted when connections are added or removed, or a state is updated.
 */
package app.core.connection.multi.events;

public final class ConnectionStatesChangedEvent {
}
