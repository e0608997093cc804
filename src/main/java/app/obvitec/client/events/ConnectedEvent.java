/*
 * Event type with no fields; ObsSourceRegistry reacts to it by sending its setup requests.
 */
package app.obvitec.client.events;

public final class ConnectedEvent {
}
