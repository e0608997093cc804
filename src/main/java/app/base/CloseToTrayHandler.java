package app.base;

import app.core.dialogs.AlertHelper;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.state.SystemTrayHelper;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * {@link EventHandler} implementing the close-to-tray UX:
 * <ul>
 *   <li>If this is the first-ever close (read from
 *       {@link Pref#isFirstTimeClose()}), shows the alert from
 *       {@code MainStage.first_time_close_title} /
 *       {@code MainStage.first_time_close_body} and clears the
 *       flag.</li>
 *   <li>Persists window state via {@link MainStage#saveWindowState()}.</li>
 *   <li><em>On Mac</em>: just un-maximizes the window.</li>
 *   <li><em>Otherwise</em>: iconifies the window, unloads the current
 *       tab content and hides the stage.</li>
 * </ul>
 */
final class CloseToTrayHandler implements EventHandler<ActionEvent> {

    private MainStage mainStage;

    CloseToTrayHandler(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void handle(ActionEvent event) {
        if (mainStage.initialized.get()) {
            return;
        }
        mainStage.initialized.set(false);

        // The hint alert is placed over the main window and shown only once; clearing the flag
        // skips it on later closes.
        if (Pref.getInstance().isFirstTimeClose()) {
            AlertHelper.showAlert(Messages.get("MainStage.first_time_close_title"), Messages.get("MainStage.first_time_close_body"), mainStage.getX(), mainStage.getY(), mainStage.getWidth(), mainStage.getHeight());
            Pref.getInstance().setFirstTimeClose(false);
        }
        // Save size etc
        mainStage.saveWindowState();

        // On macOS the window stays open and only leaves the maximized state.
        if (SystemTrayHelper.isMac()) {
            // Mac OS
            mainStage.setMaximized(false);
        } else {
            // Windows
            mainStage.setIconified(true);
            // Other systems iconify, unload the selected tab and hide; the Mac branch keeps the
            // tab loaded.
            mainStage.unloadTab(mainStage.selectedTab);
            mainStage.hide();
        }
    }
}
