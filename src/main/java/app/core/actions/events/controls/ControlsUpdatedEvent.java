/*
 * Empty marker type with no data; its class alone identifies it.
 */
package app.core.actions.events.controls;

public final class ControlsUpdatedEvent {
}
