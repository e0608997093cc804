/*
 * Starts an AppFrame on a free port and checks which window follows. With first start off, a new,
 * showing MainStage appears with seven tabs in a set order, the grid host sits in the first tab
 * and the frame is no longer showing. With first start on, an onboarding wizard shows and
 * MainStage.instance stays the one from before.
 */
package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.TestData;
import app.base.MainStage;
import app.core.MainJavaFXApp;
import app.core.utilities.Pref;
import app.editor.grid.PageSettingsHost;
import app.onboarding.OnboardingWizard;
import app.views.DialogHelper;

import java.net.ServerSocket;
import java.util.List;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppFrameTest {

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	@Test
	void startShowsMainWindowWithItsTabs() throws Exception {
		Pref.getInstance().setFirstStart(false);
		// Keeps the earlier instance, so that a new window can be told apart from one left behind
		// by another test.
		MainStage before = MainStage.instance;
		AppFrame frame = start();

		MainStage main = TestData.waitFor(() -> MainStage.instance != before && MainStage.instance.isShowing() ? MainStage.instance : null);
		List<String> titles = TestData.onFx(() -> tabs(main).getTabs().stream().map(Tab::getText).toList());
		assertEquals(List.of(Messages.get("MainStage.title_pages"), Messages.get("MainStage.title_global_states"),
				Messages.get("MainStage.title_global_events"), Messages.get("MainStage.title_flow_templates"),
				Messages.get("MainStage.title_asset_gallery"), Messages.get("MainStage.title_guides_and_help"),
				Messages.get("MainStage.title_logs")), titles);
		assertInstanceOf(PageSettingsHost.class,
				TestData.onFx(() -> ((BorderPane) tabs(main).getTabs().get(0).getContent()).getCenter()));
		assertFalse(TestData.onFx(frame::isShowing));
		assertFalse(DialogHelper.hasFeature(1, 801));
	}

	@Test
	void firstStartShowsOnboardingWizardInsteadOfMainWindow() throws Exception {
		Pref.getInstance().setFirstStart(true);
		MainStage before = MainStage.instance;
		try {
			start();
			OnboardingWizard wizard = TestData.waitFor(() -> Window.getWindows().stream()
					.filter(w -> w instanceof OnboardingWizard && w.isShowing())
					.map(w -> (OnboardingWizard) w).findFirst().orElse(null));
			assertSame(before, MainStage.instance);
			TestData.onFx(() -> {
				wizard.hide();
				return null;
			});
		} finally {
			// Reset in finally so that later tests start with first start off.
			Pref.getInstance().setFirstStart(false);
		}
	}

	private static AppFrame start() throws Exception {
		// Binding port 0 picks a free port, which is stored as the app's port. The socket is
		// closed so the port is free again.
		try (ServerSocket free = new ServerSocket(0)) {
			Pref.getInstance().putInt("port", free.getLocalPort());
		}
		return TestData.onFx(() -> {
			AppFrame frame = new AppFrame(new MainJavaFXApp(), false);
			frame.initModality(Modality.APPLICATION_MODAL);
			frame.show();
			return frame;
		});
	}

	private static TabPane tabs(MainStage main) {
		return (TabPane) main.getScene().lookup(".MainMenuTabPane");
	}

}
