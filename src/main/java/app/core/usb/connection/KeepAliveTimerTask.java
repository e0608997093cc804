/*
 * Timer task for one device connection. When no activity has been recorded within
 * MainJavaFXApp.connectionTimeout milliseconds, it cancels itself so no further pings run and
 * reports state 993 to the listener. Otherwise it sends the ping message.
 */
package app.core.usb.connection;

import app.core.MainJavaFXApp;
import app.core.connection.ClientConnection;

import java.util.TimerTask;

final class KeepAliveTimerTask extends TimerTask {

	private final DeviceConnectionListener closure;

	KeepAliveTimerTask(DeviceConnectionListener closure) {
		this.closure = closure;
	}

	@Override
	public void run() {
		if (System.currentTimeMillis() - closure.connection.lastActivityTime > MainJavaFXApp.connectionTimeout) {
			cancel();
			closure.onStateChanged(993);
		} else {
			closure.connection.sendMessage(ClientConnection.PING_MESSAGE.toString(), true);
		}
	}
}
