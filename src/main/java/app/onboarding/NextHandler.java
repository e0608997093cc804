/*
 * Advances the wizard one step when the current step allows it; otherwise it shows a localized
 * warning that no language is selected.
 */
package app.onboarding;

import app.core.dialogs.AlertHelper;
import app.frames.Messages;
import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class NextHandler implements EventHandler<ActionEvent> {
    private OnboardingWizard wizard = null;

    NextHandler(OnboardingWizard wizard) {
        this.wizard = wizard;
    }
    
    @Override
    public final void handle(ActionEvent t) {

        if (wizard.canProceed()) {
            wizard.step++;
            // On macOS and Linux, moving past step 3 lands on step 5, so this handler never shows
            // the step 4 view or starts its delayed server launch.
            if ((DesktopUtils.isMac() || DesktopUtils.isLinux()) && wizard.step == 4) {
                wizard.step = 5; // Step 4 is skipped on these platforms.
            }
            wizard.showStep();
        } else {
            AlertHelper.showMessage(Messages.get("OnboardingWizard.not_selected_language_message"));
        }
    }
    
}
