/*
 * Has no fields or methods, so an instance carries nothing beyond its type.
 */
package app.filechange.events.model;

public final class RemoveAllFileWatchersEvent {
}
