/*
 * Close handler that builds a new SkipHandler for the wizard on each event and passes the event to
 * it.
 */
package app.onboarding;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RefreshedTitleBarCloseHandler implements EventHandler<ActionEvent> {

    private final OnboardingWizard wizard;

    RefreshedTitleBarCloseHandler(OnboardingWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void handle(ActionEvent event) {
        new SkipHandler(wizard).handle(event);
    }
}
