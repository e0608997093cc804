/*
 * Onboarding page that lists the ten supported languages by display name. Choosing one stores its
 * code in the model and loads that bundle into Messages. It then refreshes the wizard's texts and
 * this step's own title and text at once. A language already in the model is preselected when the
 * step is built.
 */
package app.onboarding;

import app.frames.Messages;
import app.state.Locales;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

final class LanguageStep extends VBox {

    /**
     * List positions follow this array, so a selected index maps straight back to its code; the
     * items below are added in this same order and must stay aligned with it.
     */
    private static final String[] LANGUAGES = {"en", "nl", "fr", "es", "de", "pt", "tr", "ru", "it", "fi"};

    private final Label title = new Label();
    private final Label text = new Label();

    LanguageStep(OnboardingModel model, OnboardingWizard wizard) {
        super(10);
        setPadding(new Insets(20));
        title.getStyleClass().add("SettingCategoryTitle");
        text.getStyleClass().add("IntegrationOnboardingDefaultLabel");
        text.setWrapText(true);

        ListView<String> languages = new ListView<>();
        languages.setStyle("-fx-control-inner-background: #2a2a2a;");
        for (String code : LANGUAGES) {
            languages.getItems().add(Locales.toDisplayName(code));
        }
        if (!model.getLanguage().isEmpty()) {
            // Restores an earlier choice by display name; model language de selects the entry
            // built from Locales.toDisplayName("de").
            languages.getSelectionModel().select(Locales.toDisplayName(model.getLanguage()));
        }
        languages.getSelectionModel().selectedIndexProperty().addListener((o, oldIndex, index) -> {
            // An index of -1 arrives when the selection is cleared and must be skipped, or the
            // array lookup would throw.
            if (index.intValue() < 0) {
                return;
            }
            String code = LANGUAGES[index.intValue()];
            model.setLanguage(code);
            // Replaces the shared bundle, so every later Messages.get call, in this step and
            // elsewhere, uses the new language.
            Messages.bundle = Locales.loadBundle(code);
            wizard.refreshTexts();
            refreshTexts();
        });
        VBox.setVgrow(languages, Priority.ALWAYS);

        refreshTexts();
        getChildren().addAll(title, text, languages);
    }

    /**
     * Title and text are fields so this can set them again after each language switch.
     */
    private void refreshTexts() {
        title.setText(Messages.get("OnboardingWizard.language_title"));
        text.setText(Messages.get("OnboardingWizard.language_text"));
    }
}
