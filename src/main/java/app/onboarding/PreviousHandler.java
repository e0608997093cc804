/*
 * Moves the wizard back one step and redraws it; the Previous button appears in the bar only from
 * step 2 on, so the step stays at 1 or above.
 */
package app.onboarding;

import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class PreviousHandler implements EventHandler<ActionEvent> {
    private OnboardingWizard wizard = null;

    PreviousHandler(OnboardingWizard wizard) {
        this.wizard = wizard;
    }
    
    @Override
    public final void handle(ActionEvent t) {
        wizard.step--;
        if ((DesktopUtils.isMac() || DesktopUtils.isLinux()) && wizard.step == 4) {
            wizard.step = 3; // Step 4 is skipped on these platforms.
        }
        wizard.showStep();
    }
    
}
