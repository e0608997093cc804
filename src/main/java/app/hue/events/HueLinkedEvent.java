/*
 * Empty class whose instances carry no data beyond their type.
 */
package app.hue.events;

public final class HueLinkedEvent {
}
