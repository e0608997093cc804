/*
 * Empty event posted after a device's resolution is stored.
 */
package app.core.connection.events;

public final class DeviceDataChangedEvent {
}
