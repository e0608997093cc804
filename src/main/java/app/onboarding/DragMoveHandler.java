/*
 * Moves the onboarding window to follow a title-bar drag, using the recorded press offset.
 */
package app.onboarding;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragMoveHandler implements EventHandler<MouseEvent> {
    private OnboardingWizard wizard = null;

    DragMoveHandler(OnboardingWizard wizard) {
        this.wizard = wizard;
    }
    @Override
    public final void handle(MouseEvent e) {
        // Pressed at scene (40, 10), pointer now at screen (500, 300): the window goes to (460,
        // 290).
        OnboardingWizard.instance.setX(e.getScreenX() - wizard.dragOffsetX);
        OnboardingWizard.instance.setY(e.getScreenY() - wizard.dragOffsetY);
    }
    
}
