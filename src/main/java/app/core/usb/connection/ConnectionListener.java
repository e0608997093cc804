package app.core.usb.connection;

import app.core.binding.Binding;
import app.core.model.UpgradeInfo;
import app.core.usb.ClientInfo;

import java.util.ArrayList;

/**
 * Callbacks from one device connection about incoming messages, state changes and page requests.
 */
public interface ConnectionListener {

	void onMessage(String message);

	void onStateChanged(int newState);

	void onClientInfo(String clientId, String deviceId, String clientName, ClientInfo clientInfo, int platform, int orientation, int width, int height);

	void onUpgradeInfo(ArrayList<UpgradeInfo> entryList);

	void onStatesChanged();

	/** Runs the "On event" entries of the device's page that the binding (a file change, ...) fires. */
	void onBinding(Binding binding);

	void onPageRequest(String pagePath);

	/**
	 * DeviceConnectionListener stores these values and replays the message once the connection
	 * reaches state 3.
	 */
	void onPending(String pendingType, String pendingMessage);
}
