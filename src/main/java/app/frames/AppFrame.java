/*
 * Invisible startup stage: a transparent 1x1 utility window that runs the start sequence once it
 * has been shown and then hides itself. On first start it opens the onboarding wizard; otherwise
 * it starts the servers and opens the main stage, shown unless the app starts minimized.
 */
package app.frames;

import app.base.MainStage;
import app.core.MainJavaFXApp;
import app.core.utilities.Pref;
import app.onboarding.OnboardingWizard;
import app.state.AppSettings2;
import app.state.DesktopUtils;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class AppFrame extends Stage {

	public AppFrame(MainJavaFXApp app, boolean startMinimized) {
		initStyle(StageStyle.UTILITY);
		setOpacity(0);
		setScene(new Scene(new Pane(), 1, 1));
		AppSettings2.getInstance().setPath(MainJavaFXApp.basePath + "TouchPortal.exe");
		// open is deferred with runLater so that it runs after the show has completed.
		setOnShown(event -> Platform.runLater(() -> open(app, startMinimized)));
	}

	private void open(MainJavaFXApp app, boolean startMinimized) {
		if (Pref.getInstance().isFirstStart()) {
			// Off Windows the servers start before onboarding; on Windows the wizard opens without
			// starting them here.
			if (!DesktopUtils.isWindows()) {
				app.startServers();
			}
			new OnboardingWizard(app).show();
		} else {
			app.startServers();
			MainStage main = new MainStage(false);
			// No modality on Mac; on other systems the main stage blocks input to the app's other
			// windows while it is open.
			main.initModality(DesktopUtils.isMac() ? Modality.NONE : Modality.APPLICATION_MODAL);
			if (!startMinimized) {
				main.show();
				main.refreshCurrentTab(false);
			}
		}
		hide();
	}
}
