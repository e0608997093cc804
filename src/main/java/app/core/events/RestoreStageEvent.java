/*
 * Empty marker event; receivers react to its type alone.
 */
package app.core.events;

public final class RestoreStageEvent {
}
