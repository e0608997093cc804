/*
 * Drives the page settings popup and the page menu of a real main window over a temporary data
 * folder. It checks what lands in the open page's JSON file and in Pref. All tests share one
 * window and one settings host, opened once, and write to the page that host has open. openPopup,
 * spinnerFields and optionItem find controls through the live scene graph, so every call to them
 * runs inside TestData.onFx.
 */
package app.editor.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.base.MainStage;
import app.core.connection.ConnectionManager;
import app.core.dialogs2.AppPaths;
import app.core.editor.NumberSpinner;
import app.core.options.PageManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.popup.PopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PageSettingsTest {
	private static MainStage main;
	private static PageSettingsHost host;

	@BeforeAll
	static void openPagesTab() throws Exception {
		TestData.useTempDataFolder();
		main = TestData.openMainWindow();
		// The host is the centre node of the first tab's content in the node styled
		// MainMenuTabPane.
		host = TestData.onFx(() -> (PageSettingsHost) ((BorderPane) ((TabPane) main.getScene().lookup(".MainMenuTabPane")).getTabs().get(0)
				.getContent()).getCenter());
	}

	@AfterAll
	static void closeWindows() throws Exception {
		TestData.onFx(() -> {
			// Iterates over a copy, because hiding a window changes Window.getWindows() during the
			// loop.
			for (Window window : List.copyOf(Window.getWindows())) {
				window.hide();
			}
			return null;
		});
	}

	@Test
	void eachPopupValueIsStoredInItsOwnPageFieldAndShownAgain() throws Exception {
		TestData.onFx(() -> {
			List<TextField> fields = spinnerFields(openPopup());
			fields.get(0).setText("5");
			fields.get(1).setText("3");
			fields.get(2).setText("4");
			fields.get(3).setText("6");
			return null;
		});

		// The file is read right after the FX call returns, so every typed value must already be
		// written by then.
		JSONObject saved = new JSONObject(Files.readString(Path.of(AppPaths.getPagesDir() + host.page.getPath())));
		assertEquals(5, saved.getInt("columns"));
		assertEquals(3, saved.getInt("rows"));
		assertEquals(4, saved.getInt("borderWidth"));
		assertEquals(6.0, saved.getDouble("spacing"));
		List<String> shown = TestData.onFx(() -> spinnerFields(openPopup()).stream().map(TextField::getText).collect(Collectors.toList()));
		// Spacing is shown back as "6.0" because it is stored as a double. The other three are
		// shown as integers.
		assertEquals(List.of("5", "3", "4", "6.0"), shown);

		TestData.onFx(() -> {
			TextField space = spinnerFields(openPopup()).get(3);
			space.setText("100");
			((Button) space.getParent().getChildrenUnmodifiable().get(2)).fire();
			return null;
		});
		assertEquals(100.25, new JSONObject(Files.readString(Path.of(AppPaths.getPagesDir() + host.page.getPath()))).getDouble("spacing"));
	}

	@Test
	void aTypedValueOutsideItsRangeIsShownAsTheValueStored() throws Exception {
		List<String> shown = TestData.onFx(() -> {
			List<TextField> fields = spinnerFields(openPopup());
			fields.get(0).setText("20");
			fields.get(3).setText("6");
			fields.get(3).setText("");
			fields.get(1).setText("3");
			fields.get(1).setText("x");
			return List.of(fields.get(0).getText(), fields.get(1).getText());
		});

		JSONObject saved = new JSONObject(Files.readString(Path.of(AppPaths.getPagesDir() + host.page.getPath())));
		assertEquals(15, saved.getInt("columns"));
		assertEquals(6.0, saved.getDouble("spacing"));
		assertEquals(List.of("15", "3"), shown);
	}

	@Test
	void aPageOptionPointsAtTheCurrentPageUntilItIsToggledOff() throws Exception {
		String label = Messages.get("PageSettingsHost.menu_landscape_page");
		TestData.onFx(() -> {
			CheckMenuItem option = optionItem(label);
			option.setSelected(true);
			option.fire();
			return null;
		});
		assertEquals(host.page.getPath(), Pref.getInstance().getString("pageOption.landscapePage"));
		assertTrue(TestData.onFx(() -> optionItem(label).isSelected()));

		TestData.onFx(() -> {
			CheckMenuItem option = optionItem(label);
			option.setSelected(false);
			option.fire();
			return null;
		});
		assertEquals("", Pref.getInstance().getString("pageOption.landscapePage"));
	}

	@Test
	void theMainPageIsTickedOnTheDefaultPage() throws Exception {
		assertTrue(TestData.onFx(() -> {
			// Switches the shared host to the default page, so any test running later starts from
			// that page.
			host.openPage(File.separator + AppPaths.defaultPageName);
			return optionItem(Messages.get("PageSettingsHost.menu_main_page")).isSelected();
		}));
	}

	@Test
	void renamingAPageRenamesItsLabelInTheFileAndItsPageOptionsFollow() throws Exception {
		TestData.onFx(() -> {
			PageManager.getInstance().createPage("Alpha", new File(AppPaths.getPagesDir(), "Alpha.tml"));
			host.openPage(File.separator + "Alpha.tml");
			CheckMenuItem portrait = optionItem(Messages.get("PageSettingsHost.menu_portrait_page"));
			portrait.setSelected(true);
			portrait.fire();
			Platform.runLater(() -> host.renamePage(File.separator + "Alpha.tml"));
			return null;
		});
		TestData.onFx(() -> {
			DialogPane dialog = (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot())
					.filter(r -> r instanceof DialogPane && r.lookup(".text-field") != null).findFirst().orElseThrow();
			((TextField) dialog.lookup(".text-field")).setText("Beta");
			((Button) dialog.lookupButton(ButtonType.OK)).fire();
			return null;
		});
		TestData.onFx(() -> null);

		assertFalse(new File(AppPaths.getPagesDir(), "Alpha.tml").exists());
		assertEquals("Beta", new JSONObject(Files.readString(Path.of(AppPaths.getPagesDir(), "Beta.tml"))).getString("label"));
		assertEquals(File.separator + "Beta.tml", host.getPagePath());
		String portrait = Pref.getInstance().getString("pageOption.portraitPage");
		// The portrait value is read before this call, so the assertion below checks what the
		// rename left behind.
		ConnectionManager.getInstance().movePageOptions(portrait, "");
		assertEquals(File.separator + "Beta.tml", portrait);
	}

	/**
	 * Hides any popup that is already open, so the lookup below finds the popup opened by this
	 * click and not a stale one.
	 */
	private static Parent openPopup() {
		for (Window window : List.copyOf(Window.getWindows())) {
			if (window instanceof PopupWindow) {
				window.hide();
			}
		}
		host.lookupAll(".button").stream().map(b -> (Button) b).filter(b -> Messages.get("PageManager.lbl_page_settings").equals(b.getText()))
				.findFirst().orElseThrow().fire();
		return ((Stage) Window.getWindows().stream().filter(w -> w instanceof PopupWindow).findFirst().orElseThrow()).getScene().getRoot();
	}

	/**
	 * The editable field is the second child of each NumberSpinner. Fields are returned in lookup
	 * order.
	 */
	private static List<TextField> spinnerFields(Parent root) {
		return root.lookupAll("*").stream().filter(n -> n instanceof NumberSpinner)
				.map(n -> (TextField) ((NumberSpinner) n).getChildrenUnmodifiable().get(1)).collect(Collectors.toList());
	}

	private static CheckMenuItem optionItem(String label) {
		// Builds a fresh page menu on every call, so the tick shown reflects the option as stored
		// at that moment.
		return (CheckMenuItem) host.createPageMenu().getItems().stream().filter(i -> label.equals(i.getText())).findFirst().orElseThrow();
	}
}
