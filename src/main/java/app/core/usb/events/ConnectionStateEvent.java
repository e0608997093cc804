/*
 * Immutable event holding one Boolean flag, which may be null as well as true or false.
 */
package app.core.usb.events;

public final class ConnectionStateEvent {

	private final Boolean upgradeAvailable;

	public ConnectionStateEvent(Boolean upgradeAvailable) {
		this.upgradeAvailable = upgradeAvailable;
	}

	public Boolean getUpgradeAvailable() {
		return upgradeAvailable;
	}
}
