/*
 * Tracks whether any connected device uses a loopback address, as hasUsbConnection reports. On
 * each connection-state event it logs and posts a VersionPopupEvent only when that answer flips.
 */
package app.core.connection;

import app.core.connection.events.VersionPopupEvent;
import app.core.connection.multi.events.ConnectionStatesChangedEvent;
import app.core.logging.Logger;
import app.state.EventBusHolder;
import app.state.SystemTrayHelper;

import com.google.common.eventbus.Subscribe;

/** Windows: follows whether a device is connected over USB and lets the side panes update their USB hint. */
public final class UsbDeviceManager {

	private boolean usbConnected;

	public void start() {
		// On other systems it never registers, so no events are handled.
		if (!SystemTrayHelper.isWindows()) {
			return;
		}
		// The starting value is read before registering, so the first event compares against the
		// real state rather than false.
		usbConnected = ConnectionManager.getInstance().hasUsbConnection();
		EventBusHolder.getBus().register(this);
	}

	@Subscribe
	public void onConnectionStatesChanged(ConnectionStatesChangedEvent event) {
		boolean connected = ConnectionManager.getInstance().hasUsbConnection();
		if (connected != usbConnected) {
			usbConnected = connected;
			Logger.getInstance().info("USB Connection", connected ? "A device is connected over USB" : "No device is connected over USB");
			EventBusHolder.getBus().post(new VersionPopupEvent());
		}
	}
}
