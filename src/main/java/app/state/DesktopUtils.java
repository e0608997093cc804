/*
 * Static desktop helpers: opening links and files, delayed runs and sleeps, finding local
 * addresses, placing windows on screen, sizing text fields, small string and lookup utilities, and
 * file import entry points. Many public methods are one-line aliases, so behaviour lives in the
 * method they forward to. Every positioning path ends in the six-argument getCenteredPosition,
 * which clamps the result to the visual bounds found by screenBoundsAt.
 */
package app.state;

import app.assets.importer.AssetImporter;
import app.core.actions.Action;
import app.core.dialogs.ListAlert;
import app.core.dialogs.ProgressStage;
import app.core.fileassoc.FileAssociation;
import app.core.logging.Logger;
import app.core.mode.ActionAddMode;
import app.core.model.ComboItem;
import app.core.model.GridPosition;
import app.core.model.ImportResult;
import app.core.model.NetworkAddress;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.awt.Desktop;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public final class DesktopUtils {

	/**
	 * Holds one chosen local IPv4 address; getHost returns the same string.
	 */
	public static final class NetworkInfo {
		private final String localIp;

		NetworkInfo(String localIp) {
			this.localIp = localIp;
		}

		public String getLocalIp() {
			return localIp;
		}

		public String getHost() {
			return getLocalIp();
		}
	}

	private DesktopUtils() {
	}

	public static boolean isMac() {
		return SystemTrayHelper.isMac();
	}

	public static boolean isWindows() {
		return SystemTrayHelper.isWindows();
	}

	public static boolean isLinux() {
		return SystemTrayHelper.isLinux();
	}

	/**
	 * Prefers AWT Desktop browsing and otherwise falls back to xdg-open, which works only on
	 * Linux; any failure, a bad URI included, is logged rather than thrown.
	 */
	public static void openUrl(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				xdgOpen(url);
			}
		} catch (Exception e) {
			Logger.getInstance().error("System", "Could not open " + url + " in the browser: " + e.getMessage());
		}
	}

	public static void browse(String url) {
		openUrl(url);
	}

	public static void openLink(String url) {
		openUrl(url);
	}

	public static void openFile(File file) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
			} else {
				xdgOpen(file.getAbsolutePath());
			}
		} catch (Exception e) {
			Logger.getInstance().error("System", "Could not open " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	/**
	 * Starts xdg-open without waiting for it; on other systems it throws so the caller logs the
	 * failure.
	 */
	private static void xdgOpen(String target) throws IOException {
		if (!isLinux()) {
			throw new IOException("the desktop cannot open files here");
		}
		new ProcessBuilder("xdg-open", target).start();
	}

	/**
	 * The single argument is added only when it is not blank, and arguments must not be null.
	 * Example: app, "" and [-a] give [app, -a].
	 */
	public static List<String> buildCommand(String executable, String argument, String[] arguments) {
		List<String> command = new ArrayList<>();
		command.add(executable);
		if (argument != null && !argument.isBlank()) {
			command.add(argument);
		}
		command.addAll(Arrays.asList(arguments));
		return command;
	}

	/**
	 * Sets the interrupt flag again instead of throwing, so the caller returns early with the flag
	 * still set.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void pause(long ms) {
		sleep(ms);
	}

	/**
	 * Each call gets its own daemon Timer, and the finally block cancels it after the task runs,
	 * even if the task throws.
	 */
	public static void runAfter(int ms, Runnable runnable) {
		Timer timer = new Timer(true);
		timer.schedule(new DelayedRunTimerTask(() -> {
			try {
				runnable.run();
			} finally {
				timer.cancel();
			}
		}), ms);
	}

	public static void runDelayed(int ms, Runnable runnable) {
		runAfter(ms, runnable);
	}

	public static void runAfterDelay(int ms, Runnable runnable) {
		runAfter(ms, runnable);
	}

	public static void runWithOverlay(Scene scene, Runnable runnable) {
		new Thread(new WaitCursorRunnable(scene, runnable)).start();
	}

	/**
	 * Shows a progress window centred on the owner at a 500 x 80 size, runs DataBackupTask on a
	 * new thread, and resets the owner's cursor when the task succeeds.
	 */
	public static void createBackup(Stage owner) {
		ProgressStage window = new ProgressStage(Messages.get("SettingsStage.creating_backup"));
		window.initOwner(owner);
		Point pos = getCenteredPosition(owner, 500.0D, 80.0D);
		window.setX(pos.x);
		window.setY(pos.y);
		window.show();
		DataBackupTask task = new DataBackupTask(owner, window);
		task.setOnSucceeded(e -> owner.getScene().setCursor(Cursor.DEFAULT));
		new Thread(task).start();
	}

	/**
	 * Sends RESTORE_WINDOW to the port from the preferences on another thread and waits at most 3
	 * s; after that the caller carries on even if the send has not finished.
	 */
	public static void restoreExistingInstance() {
		JSONObject request = new JSONObject();
		request.put("COMMUNICATION_TYPE", "RESTORE_WINDOW");
		Thread thread = new Thread(new RestoreInstanceRunnable(Pref.getInstance().getPort(), request));
		thread.start();
		try {
			thread.join(3000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Collects IPv4 addresses of interfaces that are up, not loopback and not virtual. Site-local
	 * ones are inserted at index 0, so they come first, with later ones ahead of earlier ones.
	 * When nothing is found, the loopback address is added, so the list is never empty.
	 */
	private static ArrayList<String> getLocalIps() {
		ArrayList<String> ips = new ArrayList<>();
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback() || nif.isVirtual()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						if (address.isSiteLocalAddress()) {
							ips.add(0, address.getHostAddress());
						} else {
							ips.add(address.getHostAddress());
						}
					}
				}
			}
		} catch (IOException e) {
			Logger.getInstance().error("System", "Could not read the network interfaces: " + e.getMessage());
		}
		if (ips.isEmpty()) {
			ips.add(InetAddress.getLoopbackAddress().getHostAddress());
		}
		return ips;
	}

	/**
	 * Addresses that NetworkAddress.parse turns into null are left out.
	 */
	public static ArrayList<NetworkAddress> getLocalAddresses() {
		ArrayList<NetworkAddress> addresses = new ArrayList<>();
		for (String ip : getLocalIps()) {
			NetworkAddress address = NetworkAddress.parse(ip);
			if (address != null) {
				addresses.add(address);
			}
		}
		return addresses;
	}

	/**
	 * Picks the address whose parsed form matches the saved usedNetworkInterface setting. With no
	 * match it takes the first address, which is site-local when one exists; get(0) is safe
	 * because getLocalIps never returns an empty list.
	 */
	public static NetworkInfo getNetwork() {
		ArrayList<String> ips = getLocalIps();
		String used = AppSettings.getInstance().getString("usedNetworkInterface", "");
		for (String ip : ips) {
			NetworkAddress address = NetworkAddress.parse(ip);
			if (address != null && address.toString().equals(used)) {
				return new NetworkInfo(ip);
			}
		}
		return new NetworkInfo(ips.get(0));
	}

	public static NetworkInfo getConnectionInfo() {
		return getNetwork();
	}

	public static NetworkAddress getSelectedAddress() {
		return NetworkAddress.parse(getNetwork().getLocalIp());
	}

	/**
	 * A 1 x 1 rectangle finds the screen under the point; a point off every screen falls back to
	 * the primary screen.
	 */
	private static Rectangle2D screenBoundsAt(double x, double y) {
		List<Screen> screens = Screen.getScreensForRectangle(x, y, 1.0D, 1.0D);
		return (screens.isEmpty() ? Screen.getPrimary() : screens.get(0)).getVisualBounds();
	}

	/**
	 * Centres the box in the area, then clamps it to the screen under the area's centre. Example:
	 * area x 0 and width 1000 with box width 500 gives left 250. A box wider than the screen pins
	 * to its left edge, because the upper limit never drops below the minimum. Results are
	 * truncated to int.
	 */
	public static Point getCenteredPosition(double width, double height, double x, double y, double areaWidth, double areaHeight) {
		Rectangle2D bounds = screenBoundsAt(x + areaWidth / 2, y + areaHeight / 2);
		double left = clamp(bounds.getMinX(), x + (areaWidth - width) / 2, Math.max(bounds.getMinX(), bounds.getMaxX() - width));
		double top = clamp(bounds.getMinY(), y + (areaHeight - height) / 2, Math.max(bounds.getMinY(), bounds.getMaxY() - height));
		return new Point((int) left, (int) top);
	}

	public static Point getCenteredPosition(Window owner, double width, double height) {
		// A NaN x means the owner has not been placed yet, so the primary screen's visual area is
		// used instead.
		if (owner == null || Double.isNaN(owner.getX())) {
			Rectangle2D b = Screen.getPrimary().getVisualBounds();
			return getCenteredPosition(width, height, b.getMinX(), b.getMinY(), b.getWidth(), b.getHeight());
		}
		return getCenteredPosition(width, height, owner.getX(), owner.getY(), owner.getWidth(), owner.getHeight());
	}

	public static Point getCenteredLocation(Window owner, double width, double height) {
		return getCenteredPosition(owner, width, height);
	}

	public static Point findPosition(Window owner, double width, double height) {
		return getCenteredPosition(owner, width, height);
	}

	public static Point placeNear(Window owner, double width, double height) {
		return getCenteredPosition(owner, width, height);
	}

	public static Point findPositionInArea(double width, double height, double x, double y, double areaWidth, double areaHeight) {
		return getCenteredPosition(width, height, x, y, areaWidth, areaHeight);
	}

	/**
	 * Puts the dialog just below the anchor, left-aligned with it and shifted left as needed to
	 * keep width pixels on screen; y is not clamped. It does nothing when the anchor has no screen
	 * position.
	 */
	public static void positionDialog(Stage dialog, int width, Node anchor) {
		Bounds anchorBounds = anchor.localToScreen(anchor.getBoundsInLocal());
		if (anchorBounds == null) {
			return;
		}
		Rectangle2D bounds = screenBoundsAt(anchorBounds.getMinX(), anchorBounds.getMaxY());
		dialog.setX(clamp(bounds.getMinX(), anchorBounds.getMinX(), Math.max(bounds.getMinX(), bounds.getMaxX() - width)));
		dialog.setY(anchorBounds.getMaxY());
	}

	public static void position(Stage dialog, int width, Node anchor) {
		positionDialog(dialog, width, anchor);
	}

	/**
	 * Width is the measured text width plus left and right padding plus 2 px, at least minWidth,
	 * and is fixed as pref, min and max. Example: 80 px of text with 7 px padding on each side
	 * gives 96.
	 */
	public static void autoSizeField(TextField field, int minWidth) {
		Text text = new Text(field.getText());
		text.setFont(field.getFont());
		double width = Math.max(text.getLayoutBounds().getWidth() + field.getPadding().getLeft() + field.getPadding().getRight() + 2, minWidth);
		field.setPrefWidth(width);
		field.setMinWidth(width);
		field.setMaxWidth(width);
		field.positionCaret(field.getCaretPosition());
	}

	public static void autoSizeField(TextField field) {
		autoSizeField(field, 20);
	}

	public static void autoSize(TextField field) {
		autoSizeField(field);
	}

	public static void fitWidth(TextField field) {
		autoSizeField(field);
	}

	/**
	 * Only resizes the field with the 20 px minimum; focus is not changed.
	 */
	public static void focusField(TextField field) {
		autoSizeField(field);
	}

	public static void fitFieldWidth(TextField field, int minWidth) {
		autoSizeField(field, minWidth);
	}

	public static void fitWidthToText(TextField field, int minWidth) {
		autoSizeField(field, minWidth);
	}

	public static void makeSelectable(TextArea area) {
		area.setEditable(false);
	}

	/**
	 * Works depth-first, clearing nested Pane children before their parent's; nodes that are not
	 * Panes keep their children.
	 */
	public static void release(Node node) {
		if (node instanceof Pane) {
			for (Node child : ((Pane) node).getChildren()) {
				release(child);
			}
			((Pane) node).getChildren().clear();
		}
	}

	public static void releaseResources() {
		System.gc();
	}

	/**
	 * The order is min, value, max; if min is greater than max, min wins, which is why the
	 * positioning code passes max(min, ...) as the upper limit.
	 */
	public static double clamp(double min, double value, double max) {
		return Math.max(min, Math.min(value, max));
	}

	/**
	 * Null, empty and whitespace-only text all count as empty.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.isBlank();
	}

	public static boolean isBlank(String text) {
		return isEmpty(text);
	}

	/**
	 * Takes the text between the first open and the first close after it, or null if either is
	 * missing; for example, a[b]c with [ and ] gives b.
	 */
	public static String between(String text, String open, String close) {
		int start = text.indexOf(open);
		if (start < 0) {
			return null;
		}
		int end = text.indexOf(close, start + open.length());
		return end < 0 ? null : text.substring(start + open.length(), end);
	}

	public static String getTabs(int count) {
		return "\t".repeat(count);
	}

	public static String getBaseName(String path) {
		return FilenameUtils.getBaseName(path);
	}

	public static String resolveName(String name) {
		return StateManager.replaceVariables(name, null);
	}

	/**
	 * Row-major order: x 2 and y 1 with 5 columns gives 7.
	 */
	public static int cellToIndex(GridPosition position, int columns) {
		return position.y * columns + position.x;
	}

	/**
	 * Linear search returning the first item with that id, or null.
	 */
	public static ComboItem findById(int id, List<ComboItem> items) {
		for (ComboItem item : items) {
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	public static ComboItem findComboItem(int id, List<ComboItem> items) {
		return findById(id, items);
	}

	/**
	 * Reads a public static IS_ALLOWED_IN field by reflection. A null action is refused. No such
	 * field, a null mode, or a value that is not a Set all allow the action; otherwise the set
	 * must contain the mode's panel type.
	 */
	public static boolean isAvailableFor(Action action, ActionAddMode mode) {
		if (action == null) {
			return false;
		}
		try {
			Object allowed = action.getClass().getField("IS_ALLOWED_IN").get(null);
			return mode == null || !(allowed instanceof Set) || ((Set<?>) allowed).contains(mode.getPanelType());
		} catch (NoSuchFieldException | IllegalAccessException e) {
			return true;
		}
	}

	/**
	 * Returns a file name not yet taken in the same folder by appending 1, 2 and so on to the base
	 * name; if icon.png and icon1.png exist, the result is icon2.png. Nothing is created.
	 */
	public static File registerMiscFile(File file, String... extensions) {
		String extension = FilenameUtils.getExtension(file.getName());
		String suffix = extension.isEmpty() ? "" : "." + extension;
		String stem = FilenameUtils.getBaseName(file.getName());
		File free = file;
		for (int i = 1; free.exists(); i++) {
			free = new File(file.getParentFile(), stem + i + suffix);
		}
		return free;
	}

	/**
	 * Single-file open dialog filtered by the pattern, reusing the title as the filter label; it
	 * returns null when cancelled.
	 */
	private static File chooseFile(Stage owner, String title, String pattern) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(title);
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(title, pattern));
		return chooser.showOpenDialog(owner);
	}

	/**
	 * Imports only when a .tpp file was chosen and addAssociation reports success.
	 */
	public static void importPlugin(Stage owner) {
		File file = chooseFile(owner, Messages.get("MainFrame.MenuItem_import_plugin"), "*.tpp");
		if (file != null && FileAssociation.getInstance().addAssociation(file.getAbsolutePath())) {
			FileAssociation.getInstance().importAssociatedFiles();
		}
	}

	/**
	 * Returns the file only when the importer reports success; cancelling, failure or an exception
	 * gives null, and exceptions are logged.
	 */
	public static File importIconPack(Stage owner) {
		File file = chooseFile(owner, Messages.get("MainFrame.MenuItem_import_icon_pack"), "*.tpi");
		if (file == null) {
			return null;
		}
		try {
			return AssetImporter.getInstance().importAsset(file, "") ? file : null;
		} catch (Exception e) {
			Logger.getInstance().error("Icon Pack", "Could not import the icon pack " + file.getAbsolutePath() + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Logs the result code, then sizes the ListAlert to the owner window, or to the primary
	 * screen's visual area when there is no owner.
	 */
	public static void showImportResult(String message, ImportResult result, Stage owner, String header) {
		Logger.getInstance().log("System", "Import finished with code " + result.getCode() + ": " + message);
		Rectangle2D area = owner == null ? Screen.getPrimary().getVisualBounds() : new Rectangle2D(owner.getX(), owner.getY(), owner.getWidth(), owner.getHeight());
		new ListAlert(header, message, area.getMinX(), area.getMinY(), area.getWidth(), area.getHeight()).showRows(true);
	}
}
