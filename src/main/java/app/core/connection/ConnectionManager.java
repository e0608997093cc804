/*
 * Singleton list of device connections plus the registered page options. Ready connections are
 * those in state 3 that are still connected, and almost all sending goes only to them. Pages and
 * button updates go to devices whose pagePath matches. startServer registers the manager on the
 * event bus. State events and file changes are then passed as bindings to ready devices showing a
 * page, and buttons with a matching ${value:id} placeholder are resent. stopServer unregisters it.
 */
package app.core.connection;

import app.core.binding.Binding;
import app.core.connection.multi.events.ConnectionStatesChangedEvent;
import app.core.logging.Logger;
import app.core.model.ButtonConfig;
import app.core.model.Page;
import app.core.options.PageManager;
import app.core.state.StateEvent;
import app.core.states.events.StateChangeEvent;
import app.core.utilities.Pref;
import app.filechange.model.FileTarget;
import app.state.EventBusHolder;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** All connected devices; while its server runs, state changes are synced to them. */
public final class ConnectionManager {

	private static ConnectionManager instance;

	/**
	 * Copy-on-write lists let sends iterate while other threads add or remove entries.
	 */
	private final CopyOnWriteArrayList<ClientConnection> connections = new CopyOnWriteArrayList<>();
	private final CopyOnWriteArrayList<PageOption> pageOptions = new CopyOnWriteArrayList<>();
	private volatile boolean upgradeAvailable;
	private boolean serverRunning;

	private ConnectionManager() {
	}

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public Collection<ClientConnection> getConnections() {
		// Returns a snapshot, so callers cannot change the list.
		return new ArrayList<>(connections);
	}

	public Collection<ClientConnection> getClients() {
		return getConnections();
	}

	public void addConnection(ClientConnection connection) {
		connections.add(connection);
		EventBusHolder.getBus().post(new ConnectionStatesChangedEvent());
	}

	void removeConnection(ClientConnection connection) {
		// Posts only when something was removed, so a second cleanup posts no duplicate event.
		if (connections.remove(connection)) {
			EventBusHolder.getBus().post(new ConnectionStatesChangedEvent());
		}
	}

	void addPageOption(PageOption option) {
		pageOptions.add(option);
	}

	private ArrayList<ClientConnection> getReadyConnections() {
		ArrayList<ClientConnection> ready = new ArrayList<>();
		for (ClientConnection connection : connections) {
			if (connection.getType() == 3 && connection.isConnected()) {
				ready.add(connection);
			}
		}
		return ready;
	}

	public ClientConnection getMainConnection() {
		ArrayList<ClientConnection> ready = getReadyConnections();
		// The main connection is the first ready one in connection order, or null when none is
		// ready.
		return ready.isEmpty() ? null : ready.get(0);
	}

	public boolean isMainConnectionActive() {
		return getMainConnection() != null;
	}

	/** Devices reached through "adb reverse" arrive on the loopback address. */
	public boolean hasUsbConnection() {
		for (ClientConnection connection : connections) {
			// Covers IPv4 127.* and the IPv6 loopback in the long form that getHostAddress
			// produces.
			if (connection.isConnected() && (connection.getAddress().startsWith("127.") || connection.getAddress().equals("0:0:0:0:0:0:0:1"))) {
				return true;
			}
		}
		return false;
	}

	public String getCurrentPageName() {
		ClientConnection main = getMainConnection();
		return main != null ? main.getCurrentPageName() : "";
	}

	public ArrayList<String> getPageNames() {
		ArrayList<String> names = new ArrayList<>();
		for (ClientConnection connection : getReadyConnections()) {
			// Gives distinct, non-empty names in order of first appearance.
			if (!connection.getCurrentPageName().isEmpty() && !names.contains(connection.getCurrentPageName())) {
				names.add(connection.getCurrentPageName());
			}
		}
		return names;
	}

	public void setUpgradeAvailable(boolean upgradeAvailable) {
		this.upgradeAvailable = upgradeAvailable;
		Logger.getInstance().info("MultipleConnection", "Upgrade reported by a device: " + upgradeAvailable);
	}

	public void sendPage(Page page) {
		for (ClientConnection connection : getReadyConnections()) {
			// Only devices already showing this page receive it; no device is switched to it.
			if (page.getPath().equals(connection.pagePath)) {
				connection.sendPage(page);
			}
		}
	}

	public void sendPageUpdate(String pagePath) {
		// An unknown path is ignored.
		Page page = PageManager.getInstance().getPage(pagePath);
		if (page != null) {
			sendPage(page);
		}
	}

	public void refreshPage(String pagePath) {
		sendPageUpdate(pagePath);
	}

	public void updateButton(Page page, int x, int y) {
		ButtonConfig button = page.getControl(x, y);
		String message = buttonMessage(page, x, y, button);
		boolean shown = false;
		for (ClientConnection connection : getReadyConnections()) {
			if (page.getPath().equals(connection.pagePath)) {
				connection.sendMessage(message, false);
				shown = true;
			}
		}
		// Files are watched only when at least one device got the update and the button has
		// events.
		if (shown && button != null && !button.getEvents().isEmpty()) {
			page.watchFiles();
		}
	}

	/** The message that shows one button of a page on a device. */
	public static String buttonMessage(Page page, int x, int y, ButtonConfig button) {
		JSONObject message = new JSONObject();
		message.put("type", "updateButton");
		message.put("page", page.getPath());
		message.put("x", x);
		message.put("y", y);
		// A null button sends JSON null. Otherwise the device JSON is embedded as an indented
		// string, not as a nested object.
		message.put("button", button != null ? button.toDeviceJson(true).toString(2) : JSONObject.NULL);
		return message.toString();
	}

	/** Page options naming the page at oldPath follow it to newPath ("" when it was removed), as the default page does. */
	public void movePageOptions(String oldPath, String newPath) {
		for (PageOption option : pageOptions) {
			// Matching ignores case, so an option on "pages/Main" follows a move of "Pages/main".
			// setTargetPage also stores the new path in the preferences.
			if (option.getTargetPage().equalsIgnoreCase(oldPath)) {
				option.setTargetPage(newPath);
			}
		}
	}

	public void sendPageOptions() {
		JSONObject options = new JSONObject();
		for (PageOption option : pageOptions) {
			// Maps each option id to its target page; a later option with the same id overwrites
			// an earlier one.
			options.put(option.getId(), option.getTargetPage());
		}
		String message = new JSONObject().put("type", "pageOptions").put("options", options).toString();
		for (ClientConnection connection : getReadyConnections()) {
			connection.sendMessage(message, false);
		}
	}

	/** Starts syncing: devices without a page get the default page, then every device gets the current states. */
	public synchronized void startServer() {
		// Registers only once. Repeated calls still resend pages, states and options.
		if (!serverRunning) {
			EventBusHolder.getBus().register(this);
			serverRunning = true;
		}
		for (ClientConnection connection : getReadyConnections()) {
			// Only devices without a page get the default page. When the default page is missing,
			// it is logged and that device's state sync is skipped as well.
			if (connection.pagePath == null) {
				Page page = PageManager.getInstance().getPage(Pref.getInstance().getDefaultPage());
				if (page == null) {
					Logger.getInstance().error("MultipleConnection", "The default page " + Pref.getInstance().getDefaultPage() + " does not exist");
					continue;
				}
				connection.sendPage(page);
			}
			connection.syncStates();
		}
		sendPageOptions();
	}

	public synchronized void stopServer() {
		if (serverRunning) {
			EventBusHolder.getBus().unregister(this);
			serverRunning = false;
		}
	}

	@Subscribe
	public void onStateEvent(StateEvent event) {
		handleBinding(event);
		// For example, a change to state "vol" resends every shown button whose title contains
		// "${value:vol}".
		sendButtonsShowing("${value:" + event.getStateId() + "}");
	}

	@Subscribe
	public void onFileChange(FileTarget target) {
		handleBinding(target);
	}

	/** Sends again the buttons of the devices' pages whose text holds the placeholder. */
	private void sendButtonsShowing(String placeholder) {
		// Each distinct page shown on a ready device is scanned once.
		for (String path : getReadyConnections().stream().map(c -> c.pagePath).filter(p -> p != null).distinct().toList()) {
			Page page = PageManager.getInstance().getPage(path);
			for (int y = 0; page != null && y < page.getRowCount(); y++) {
				for (int x = 0; x < page.getColumnCount(); x++) {
					if (page.getControl(x, y).getTitle().contains(placeholder)) {
						updateButton(page, x, y);
					}
				}
			}
		}
	}

	@Subscribe
	public void onStateChange(StateChangeEvent event) {
		// Passed on as a StateEvent binding; unlike onStateEvent, this does not resend placeholder
		// buttons.
		handleBinding(new StateEvent(event.getStateId(), event.getValue()));
	}

	/** Hands a change to the devices showing a page, whose event entries judge it. */
	private void handleBinding(Binding binding) {
		for (ClientConnection connection : getReadyConnections()) {
			if (connection.pagePath != null) {
				connection.handleBinding(binding);
			}
		}
	}
}
