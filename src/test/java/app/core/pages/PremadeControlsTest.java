/*
 * Tests the premade controls catalogue in two ways. First, the shipped catalogue becomes tree
 * items whose ids map back to the same nodes. Second, a newer catalogue served by a local HTTP
 * server is announced by an update check and then downloaded. The update test points the
 * premadeControlsUrl setting at that server, finds the notification, performs its first action and
 * polls the buttons version.
 */
package app.core.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.core.notifications.NotificationCenter;
import app.state.AppSettings;
import app.state.Notification;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javafx.scene.control.TreeItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PremadeControlsTest {

	@BeforeAll
	static void useTempData() throws Exception {
		TestData.useTempDataFolder();
		TestData.startFx();
	}

	/**
	 * Searches the tree items and their children depth-first by title, returning the first match
	 * or null.
	 */
	static PageNode find(List<TreeItem<PageNode>> items, String title) {
		for (TreeItem<PageNode> item : items) {
			if (title.equals(item.getValue().getTitle())) {
				return item.getValue();
			}
			PageNode inner = find(item.getChildren(), title);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	@Test
	void theShippedCatalogueListsItsControlsAndResolvesTheirIds() {
		PremadeControls controls = PremadeControls.getInstance();
		PageNode text = find(controls.getTreeItems(ControlType.BUTTONS, ""), "Text button");
		// getButtonControl returns the very node from the tree, not an equal copy.
		assertSame(text, controls.getButtonControl(text.getId()));
		// The text button's first option key is the $TITLE$ placeholder, which also appears in its
		// JSON.
		assertEquals("$TITLE$", text.getOptions().get(0).getKey());
		assertTrue(text.getJson().toString().contains("$TITLE$"));
		PageNode slider = find(controls.getTreeItems(ControlType.SLIDERS, ""), "Horizontal slider");
		assertSame(slider, controls.getButtonControl(slider.getId()));

		// The first item of the EMPTY_BUTTON list is a node titled Title, and it also resolves by
		// its id.
		PageNode empty = controls.getTreeItems(ControlType.EMPTY_BUTTON, "").get(0).getValue();
		assertEquals("Title", empty.getTitle());
		assertSame(empty, controls.getButtonControl(empty.getId()));
		assertNotNull(find(controls.getTreeItems(ControlType.BUTTONS, ""), "Empty styled button").getJson());
		// An id of -1 matches no control.
		assertNull(controls.getButtonControl(-1));
	}

	@Test
	void aNewerCatalogueOnTheHostIsAnnouncedAndItsUpdateDownloadsIt() throws Exception {
		String shipped;
		try (InputStream in = PremadeControls.class.getResourceAsStream("/resources/premade_buttons.json")) {
			shipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Only the first "version": 1 is raised to 7, giving a copy of the shipped catalogue that
		// reads as newer.
		byte[] newer = shipped.replaceFirst("\"version\": 1", "\"version\": 7").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pmc/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// versions.php reports buttons at 7 and sliders at 1. premade_buttons.json returns the
			// raised copy, and any other path returns the shipped sliders file.
			byte[] body = path.endsWith("versions.php") ? "{\"buttons\":7,\"sliders\":1}".getBytes(StandardCharsets.UTF_8)
					: path.endsWith("premade_buttons.json") ? newer
					: PremadeControls.class.getResourceAsStream("/resources/premade_sliders.json").readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// The port was chosen by the system because port 0 was bound above, so it is read back
			// here to build the URL.
			AppSettings.getInstance().put("premadeControlsUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/pmc/");
			PremadeControls.getInstance().checkForUpdate();

			Notification note = NotificationCenter.getInstance().getNotifications().stream()
					.filter(n -> n.getId().startsWith("PREMADE_CONTROLS_AVAILABLE_")).findFirst().orElseThrow();
			assertTrue(note.getTitle().endsWith("(v7)"));

			TestData.onFx(() -> {
				NotificationCenter.getInstance().perform(note, note.getActions().get(0));
				return null;
			});
			// Polls every 100 ms for up to 20 seconds until the buttons version reads 7.
			long end = System.currentTimeMillis() + 20000;
			while (PremadeControls.getInstance().getButtonsVersion() != 7 && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertEquals(7, PremadeControls.getInstance().getButtonsVersion());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
