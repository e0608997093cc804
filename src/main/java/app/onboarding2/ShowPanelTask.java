/*
 * Delayed task scheduled after id 19's password edits that reveals the given status panel, then
 * asks HueManager to connect.
 */
package app.onboarding2;

import app.photoshop.HueManager;

import java.util.TimerTask;

import javafx.application.Platform;
import javafx.scene.layout.VBox;

final class ShowPanelTask extends TimerTask
{
    private final VBox box;

    ShowPanelTask(VBox box){this.box = box;}

    @Override
    public void run()
    {
        // run executes on a Timer thread, so the visibility change is handed to the FX application
        // thread, while connect runs right here on the timer thread.
        Platform.runLater(() -> box.setVisible(true));
        HueManager.getInstance().connect();
    }
}
