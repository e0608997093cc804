/*
 * Checks dropping a premade button onto grid cell 1,0. The unknown id "-1" opens no setup wizard.
 * The id of the premade titled "Wide button" opens one, and choosing the Green World theme there
 * and pressing Create places the button. The placed button is checked for its title, its
 * two-column span, its background and its title in the page file.
 */
package app.editor.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.base.MainStage;
import app.buttontheme.Theme;
import app.core.dialogs2.AppPaths;
import app.core.model.ButtonConfig;
import app.core.pages.ControlType;
import app.core.pages.PageNode;
import app.core.pages.PremadeControls;
import app.core.pages.setup.ButtonSetupWindow;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class PremadeDropTest {

	@Test
	void aDroppedPremadeButtonIsPlacedWithTheThemeChosenInTheSetupWizard() throws Exception {
		TestData.useTempDataFolder();
		MainStage main = TestData.openMainWindow();
		PageSettingsHost host = TestData.onFx(() -> (PageSettingsHost) ((BorderPane) ((TabPane) main.getScene()
				.lookup(".MainMenuTabPane")).getTabs().get(0).getContent()).getCenter());
		// Looks for the premade among the children of the first tree item that getTreeItems
		// returns for buttons with an empty second argument.
		PageNode wide = PremadeControls.getInstance().getTreeItems(ControlType.BUTTONS, "").get(0).getChildren().stream()
				.map(item -> item.getValue()).filter(node -> "Wide button".equals(node.getTitle())).findFirst().orElseThrow();

		assertTrue(TestData.onFx(() -> {
			// A drop with id "-1" is expected to return without opening a ButtonSetupWindow.
			new ButtonDropHandler(host.navigationBar, 1, 0).onPremadeDrop("-1");
			return Window.getWindows().stream().noneMatch(w -> w instanceof ButtonSetupWindow);
		}));

		TestData.onFx(() -> {
			new ButtonDropHandler(host.navigationBar, 1, 0).onPremadeDrop(String.valueOf(wide.getId()));
			ButtonSetupWindow wizard = (ButtonSetupWindow) Window.getWindows().stream()
					.filter(w -> w instanceof ButtonSetupWindow).findFirst().orElseThrow();
			Node theme = wizard.getScene().getRoot().lookupAll(".label").stream()
					.filter(l -> "Green World".equals(((Label) l).getText())).findFirst().orElseThrow().getParent();
			// A primary click, flagged as synthesized, on the parent of the Green World label
			// picks that theme.
			theme.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, true, false, false, null));
			wizard.getScene().getRoot().lookupAll(".button").stream().filter(b -> "Create".equals(((Button) b).getText()))
					.map(b -> (Button) b).findFirst().orElseThrow().fire();
			return null;
		});

		// Read after the FX call has returned, so the Create step has already run.
		ButtonConfig placed = host.page.getControl(1, 0);
		assertEquals("Wide", placed.getTitle());
		assertEquals(2, placed.getColumnSpan());
		// The expected background comes from Theme.themes entry 2, the theme that the Green World
		// pick is expected to apply.
		assertEquals(Theme.themes.get(2).getDefaultButton().getBackgroundColor1(), placed.getBackgroundColor1());
		assertTrue(Files.readString(Path.of(AppPaths.getPagesDir() + host.page.getPath())).contains("\"kTitle\":\"Wide\""));
		TestData.onFx(() -> {
			main.hide();
			return null;
		});
	}
}
