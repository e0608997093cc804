/*
 * Onboarding page with a title, a wrapping text and a spinner, all centered at the top. A
 * ProgressIndicator with no progress set stays indeterminate. The texts are read from Messages
 * once, at construction.
 */
package app.onboarding;

import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;

final class ProgressStep extends VBox {

    ProgressStep() {
        super(20);
        setPadding(new Insets(20));
        setAlignment(Pos.TOP_CENTER);
        Label title = new Label(Messages.get("OnboardingWizard.progress_title"));
        title.getStyleClass().add("SettingCategoryTitle");
        Label text = new Label(Messages.get("OnboardingWizard.progress_text"));
        text.getStyleClass().add("IntegrationOnboardingDefaultLabel");
        text.setWrapText(true);
        getChildren().addAll(title, text, new ProgressIndicator());
    }
}
