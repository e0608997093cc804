/*
 * Ends onboarding from the last step by applying the collected settings, opening the main window
 * through finish and then closing the wizard.
 */
package app.onboarding;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class StartHandler implements EventHandler<ActionEvent> {

    private OnboardingWizard wizard = null;

    StartHandler(OnboardingWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void handle(ActionEvent t) {
        wizard.model.applySettings(); 
        
        wizard.finish();

        OnboardingWizard.instance.close();
    }

}
