/*
 * Empty event that UsbDeviceManager posts when USB connectivity changes.
 */
package app.core.connection.events;

public final class VersionPopupEvent {
}
