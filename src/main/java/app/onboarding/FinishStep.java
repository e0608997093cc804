/*
 * Final onboarding page with a title and a wrapping text. Both are read from Messages when the
 * step is built, so a later language switch does not change them.
 */
package app.onboarding;

import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

final class FinishStep extends VBox {

    FinishStep() {
        super(10);
        setPadding(new Insets(20));
        Label title = new Label(Messages.get("OnboardingWizard.finish_title"));
        title.getStyleClass().add("SettingCategoryTitle");
        Label text = new Label(Messages.get("OnboardingWizard.finish_text"));
        text.getStyleClass().add("IntegrationOnboardingDefaultLabel");
        text.setWrapText(true);
        getChildren().addAll(title, text);
    }
}
