package app.onboarding;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class KClosure8 implements EventHandler<ActionEvent> {

    private final OnboardingWizard wizard;

    KClosure8(OnboardingWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void handle(ActionEvent event) {
        new SkipHandler(wizard).handle(event);
    }
}
