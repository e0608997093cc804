/*
 * Button handler that minimizes the main window by iconifying it, leaving it open.
 */
package app.base;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class MinimizeButtonHandler implements EventHandler<ActionEvent> {

    private MainStage mainStage;

    MinimizeButtonHandler(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void handle(ActionEvent event) {
        mainStage.setIconified(true);
    }
}
