/*
 * Empty marker type with no data; its class alone identifies it.
 */
package app.core.actions.model.events;

public final class RedrawActionsEvent {
}
