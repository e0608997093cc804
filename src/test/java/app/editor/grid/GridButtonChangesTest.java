/*
 * Drives the Pages grid and the button editor in one shared main window, while a socket paired as
 * a device queues every message the app sends it. Each test changes a different cell by some
 * route: the editor, the context menu, placing JSON, pasting a style or importing a file. It then
 * reads the matching updateButton message through next and the stored button through saved. Setup
 * must finish pairing and drain the first page message before any test reads. Because each test
 * uses its own cells, next can skip messages that belong to other tests.
 */
package app.editor.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.base.MainStage;
import app.core.dialogs2.AppPaths;
import app.core.model.ButtonConfig;
import app.core.model.ComboItem;
import app.core.model.GridPosition;
import app.core.usb.connection.MultipleConnectionServer;
import app.frames.Messages;
import app.frames.TouchButtonEditorFrame;
import app.state.AppSettings;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Changes made on the Pages grid and in the button editor, as the page file and a connected device see them. */
class GridButtonChangesTest {
	/**
	 * Handed to TestData.pairDevice and read only through next, which drops every message it
	 * skips, so one test can consume another's messages.
	 */
	private static final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
	private static MainStage main;
	/**
	 * The grid host is found as the center of the first tab's BorderPane. Its page and
	 * navigationBar are what every test changes and reads.
	 */
	private static PageSettingsHost host;
	private static Socket device;

	@BeforeAll
	static void openPagesWithADevice() throws Exception {
		TestData.useTempDataFolder();
		main = TestData.openMainWindow();
		host = TestData.onFx(() -> (PageSettingsHost) ((BorderPane) ((TabPane) main.getScene().lookup(".MainMenuTabPane")).getTabs().get(0)
				.getContent()).getCenter());
		int port;
		// Binding port 0 lets the system pick a free port. The probe is closed before the server
		// starts so that the port is free again.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// The probed port is stored under multipleConnectionPort before the server starts, and the
		// device socket connects to that same port.
		AppSettings.getInstance().put("multipleConnectionPort", String.valueOf(port));
		new MultipleConnectionServer().start();
		device = new Socket(InetAddress.getLoopbackAddress(), port);
		TestData.pairDevice(device, host.page.getPath(), received);
		// Drains the first page message after pairing, so later calls to next start from messages
		// that the tests' own changes cause.
		next("page", -1, -1);
	}

	@AfterAll
	static void close() throws Exception {
		device.close();
		TestData.onFx(() -> {
			// The window list is copied first because hiding a window removes it from
			// Window.getWindows() during the loop.
			for (Window window : List.copyOf(Window.getWindows())) {
				window.hide();
			}
			return null;
		});
	}

	/** The next updateButton message for x,y (or the next message of the type when x is -1), with its button decoded. */
	private static JSONObject next(String type, int x, int y) throws InterruptedException {
		// Each poll waits up to 10 seconds. Non-matching messages are discarded, so
		// next("updateButton", 1, 0) throws away an earlier updateButton for 0,0 still in the
		// queue.
		for (JSONObject message; (message = received.poll(10, TimeUnit.SECONDS)) != null;) {
			if (message.getString("type").equals(type) && (x < 0 || message.getInt("x") == x && message.getInt("y") == y)) {
				// For a cell match, the button field holds JSON as a string and is parsed. A
				// type-only match returns the whole message.
				return x < 0 ? message : new JSONObject(message.getString("button"));
			}
		}
		throw new AssertionError("the device got no " + type + " message");
	}

	/** Opens the grid's context menu on x,y as a right click does and fires the item of that submenu. */
	private static void fire(int x, int y, String menu, String item) throws Exception {
		TestData.onFx(() -> {
			// Screen position 100,100 with secondary-button-down set and local coordinates zero.
			// The cell comes from x and y, not from the event.
			host.navigationBar.showContextMenu(x, y, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 100, 100, MouseButton.SECONDARY, 1,
					false, false, false, false, false, false, true, false, false, false, null));
			// reduce((a, b) -> b) keeps the last showing ContextMenu in the window list.
			ContextMenu shown = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing()).reduce((a, b) -> b).orElseThrow();
			// The menu is hidden before firing. Its items can still be reached through getItems
			// and fired.
			shown.hide();
			((Menu) shown.getItems().stream().filter(i -> menu.equals(i.getText())).findFirst().orElseThrow()).getItems().stream()
					.filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire();
			return null;
		});
	}

	private static JSONObject saved(int x, int y) throws Exception {
		// The pages directory and the page path are joined as plain strings, so the page path is
		// expected to start with a separator.
		JSONArray buttons = new JSONObject(Files.readString(Path.of(AppPaths.getPagesDir() + host.page.getPath()))).getJSONArray("buttons");
		for (int i = 0; i < buttons.length(); i++) {
			if (buttons.getJSONObject(i).getInt("x") == x && buttons.getJSONObject(i).getInt("y") == y) {
				return buttons.getJSONObject(i).getJSONObject("button");
			}
		}
		throw new AssertionError("no button " + x + "," + y + " in the page file");
	}


	@Test
	void styleSetInTheEditorIsPreviewedSavedWithTheButtonAndSentToTheDevice() throws Exception {
		TouchButtonEditorFrame editor = TestData.onFx(() -> {
			// Gives 0,0 a title and then opens its editor. The editor is the first
			// TouchButtonEditorFrame among the open windows.
			host.page.getControl(0, 0).setTitle("Play");
			host.navigationBar.editButtonAt(0, 0);
			return (TouchButtonEditorFrame) Window.getWindows().stream().filter(w -> w instanceof TouchButtonEditorFrame).findFirst().orElseThrow();
		});
		String preview = TestData.onFx(() -> {
			// The first color picker in the editor is used as the text color. Firing an
			// ActionEvent after setValue hands the pick to its handlers.
			ColorPicker textColor = (ColorPicker) editor.getScene().getRoot().lookupAll(".color-picker").iterator().next();
			textColor.setValue(Color.RED);
			textColor.fireEvent(new ActionEvent());
			for (Node node : editor.getScene().getRoot().lookupAll(".combo-box")) {
				ComboBox<?> combo = (ComboBox<?>) node;
				// Every combo box whose first item is a ComboItem with id 4 gets that item
				// selected. The asserts below expect it to arrive as kTextAlign 4.
				if (!combo.getItems().isEmpty() && combo.getItems().get(0) instanceof ComboItem && ((ComboItem) combo.getItems().get(0)).getId() == 4) {
					((ComboBox<ComboItem>) combo).setValue((ComboItem) combo.getItems().get(0));
				}
			}
			// Reads the inline style of the first label in the control preview before anything is
			// saved.
			return ((Label) editor.getControlNode().lookup(".label")).getStyle();
		});
		// rgba(255,0,0, matches Color.RED whatever alpha follows.
		assertTrue(preview.contains("rgba(255,0,0,"), preview);

		TestData.onFx(() -> {
			// The save-and-close button is found by its text, built from two message keys joined
			// with " & ".
			editor.getScene().getRoot().lookupAll(".button").stream()
					.filter(b -> (Messages.get("General_save") + " & " + Messages.get("General.close")).equals(((Button) b).getText()))
					.map(b -> (Button) b).findFirst().orElseThrow().fire();
			return null;
		});
		JSONObject sent = next("updateButton", 0, 0);
		// 0xffff0000 is opaque red packed as ARGB. As an int literal it is negative, which is what
		// getInt returns for that value.
		assertEquals(0xffff0000, sent.getInt("kTextColor"));
		assertEquals(4, sent.getInt("kTextAlign"));
		assertEquals(0xffff0000, saved(0, 0).getInt("kTextColor"));
		assertEquals(4, saved(0, 0).getInt("kTextAlign"));
	}

	@Test
	void aSingleDeleteFromTheContextMenuIsSavedToThePageFile() throws Exception {
		TestData.onFx(() -> {
			ButtonConfig button = new ButtonConfig();
			button.setTitle("Doomed");
			// Placing the button and opening the menu happen in one FX call, so the context menu
			// is already showing when the lookup below starts.
			host.navigationBar.setControl(1, 0, button);
			host.navigationBar.showContextMenu(1, 0, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 100, 100, MouseButton.SECONDARY, 1,
					false, false, false, false, false, false, true, false, false, false, null));
			return null;
		});
		// Shows that setControl alone already wrote the button to the file and sent it to the
		// device, before the delete.
		assertEquals("Doomed", saved(1, 0).getString("kTitle"));
		assertEquals("Doomed", next("updateButton", 1, 0).getString("kTitle"));
		MenuItem delete = TestData.waitFor(() -> Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
				.flatMap(w -> ((ContextMenu) w).getItems().stream()).filter(i -> Messages.get("ActionsMenu_delete_action").equals(i.getText()))
				.findFirst().orElse(null));
		// Posted with runLater and not awaited: delete opens a confirmation, and the test answers
		// it from a later step.
		Platform.runLater(() -> {
			delete.getParentPopup().hide();
			delete.fire();
		});
		DialogPane question = TestData.waitFor(() -> Window.getWindows().stream()
				.filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
				.map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
		TestData.onFx(() -> {
			((Button) question.lookupButton(ButtonType.YES)).fire();
			return null;
		});
		// The deleted cell is still sent, with an empty title.
		assertEquals("", next("updateButton", 1, 0).getString("kTitle"));
		// The lambda returns null until the saved title for 1,0 is empty, so waitFor keeps
		// checking the file.
		TestData.waitFor(() -> saved(1, 0).getString("kTitle").isEmpty() ? true : null);
	}

	@Test
	void aButtonPlacedOnTheGridIsSavedAndSentToTheDevice() throws Exception {
		// 0xff336699 is an opaque ARGB colour, sent as kBg1 and expected back unchanged on both
		// the device and the file.
		JSONObject placed = new JSONObject().put("kTitle", "Placed").put("kBg1", 0xff336699);
		// applyJson must report true for the placement at column 2, row 1.
		assertTrue(TestData.onFx(() -> host.navigationBar.applyJson(placed, new GridPosition(2, 1))));
		JSONObject sent = next("updateButton", 2, 1);
		assertEquals("Placed", sent.getString("kTitle"));
		assertEquals(0xff336699, sent.getInt("kBg1"));
		assertEquals("Placed", saved(2, 1).getString("kTitle"));
	}

	@Test
	void aStylePastedOnAnotherCellIsSavedAndSentToTheDevice() throws Exception {
		TestData.onFx(() -> {
			// Source cell 3,0 gets a green text colour and target 3,1 gets a title, so the paste
			// can be shown to copy the style while keeping the title.
			host.page.getControl(3, 0).setTextColor(0xff00ff00);
			host.page.getControl(3, 1).setTitle("Target");
			return null;
		});
		fire(3, 0, Messages.get("General_copy"), Messages.get("General.style"));
		fire(3, 1, Messages.get("General.paste"), Messages.get("General.style"));
		JSONObject sent = next("updateButton", 3, 1);
		// The title staying "Target" shows that only the style was pasted.
		assertEquals("Target", sent.getString("kTitle"));
		assertEquals(0xff00ff00, sent.getInt("kTextColor"));
		assertEquals(0xff00ff00, saved(3, 1).getInt("kTextColor"));
	}

	@Test
	void anImportedButtonFileIsSavedAndSentToTheDevice() throws Exception {
		ButtonConfig exported = new ButtonConfig();
		exported.setTitle("Imported");
		// The button is written with toJson(true) to a temporary .tpb file, which is then
		// imported.
		Path file = Files.writeString(Files.createTempFile("button", ".tpb"), exported.toJson(true));
		TestData.onFx(() -> {
			// Imports onto 2,0, passing in the control that currently sits in that cell.
			host.navigationBar.importButton(file.toFile(), 2, 0, host.page.getControl(2, 0));
			return null;
		});
		assertEquals("Imported", next("updateButton", 2, 0).getString("kTitle"));
		assertEquals("Imported", saved(2, 0).getString("kTitle"));
	}
}
