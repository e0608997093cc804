/*
 * Records where the title bar was pressed, in scene coordinates, so later drag events keep that
 * point under the pointer.
 */
package app.onboarding;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragStartHandler implements EventHandler<MouseEvent> {

    private OnboardingWizard wizard = null;

    DragStartHandler(OnboardingWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void handle(MouseEvent e) {
        wizard.dragOffsetX = e.getSceneX();
        wizard.dragOffsetY = e.getSceneY();
    }

}
