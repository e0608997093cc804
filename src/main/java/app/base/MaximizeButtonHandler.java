/*
 * Toggles the window between maximized and restored on each action event by calling toggleMaximize
 * on the MainStage kept from the constructor.
 */
package app.base;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * {@link EventHandler} that forwards to {@link MainStage#toggleMaximize()}.
 */
final class MaximizeButtonHandler implements EventHandler<ActionEvent> {

    private MainStage mainStage;

    MaximizeButtonHandler(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void handle(ActionEvent event) {
        mainStage.toggleMaximize();
    }
}
