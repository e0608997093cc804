package app.base;

import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * {@link EventHandler} that toggles the maximize state on a double-click
 * of the primary mouse button. Calls {@link MainStage#toggleMaximize()}.
 */
final class TitleBarDoubleClickHandler implements EventHandler<MouseEvent> {

    private MainStage mainStage;

    TitleBarDoubleClickHandler(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void handle(MouseEvent ev) {
        // Secondary and middle buttons are ignored. Only a click count of exactly 2 toggles, so a
        // triple click toggles once, not twice.
        if (ev.getButton().equals(MouseButton.PRIMARY)) {
            if (ev.getClickCount() == 2) {
                mainStage.toggleMaximize();
            }
        }
    }
}
