/*
 * Ends onboarding from the first step with default starter pages: it creates them, refreshes the
 * page manager, opens the main window through finish and then closes the wizard.
 */
package app.onboarding;

import app.core.options.PageManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class SkipHandler implements EventHandler<ActionEvent> {
    
    private OnboardingWizard wizard = null;

    SkipHandler(OnboardingWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void handle(ActionEvent t) {
        wizard.model.createStarterPages();
        PageManager.getInstance().refresh();

        wizard.finish();
        
        OnboardingWizard.instance.close();
    }
    
}
