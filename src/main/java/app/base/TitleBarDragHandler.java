package app.base;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * {@link EventHandler} that computes the new stage X/Y as
 * {@code event.getScreenX() - dragStartX} so the cursor stays
 * anchored to the original drag point as the window is being
 * moved around.
 *
 * <p>The matching {@code dragStartX} / {@code dragStartY} values
 * are recorded by {@link TitleBarDragStartHandler}.
 */
final class TitleBarDragHandler implements EventHandler<MouseEvent> {

    private MainStage mainStage;

    TitleBarDragHandler(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void handle(MouseEvent mouseEvent) {
        // dragStart holds the press offset inside the scene, so screen position minus offset keeps
        // that point under the cursor. For example, pressing at x 40 and dragging to screen x 540
        // puts the window at x 500.
        MainStage.instance.setX(mouseEvent.getScreenX() - mainStage.dragStartX);
        MainStage.instance.setY(mouseEvent.getScreenY() - mainStage.dragStartY);
    }
}
