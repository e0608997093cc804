/*
 * Onboarding page where the user picks .tpz files to import. The picks are kept in the shared
 * OnboardingModel, and the list shows only their file names. The list is filled from the model
 * when the step is built, so files chosen earlier reappear if the step is created again.
 */
package app.onboarding;

import app.frames.Messages;

import java.io.File;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

final class ImportStep extends VBox {

    ImportStep(OnboardingModel model) {
        super(10);
        setPadding(new Insets(20));
        Label title = new Label(Messages.get("OnboardingWizard.import_title"));
        title.getStyleClass().add("SettingCategoryTitle");
        Label text = new Label(Messages.get("OnboardingWizard.import_text"));
        text.getStyleClass().add("IntegrationOnboardingDefaultLabel");
        text.setWrapText(true);

        ListView<String> files = new ListView<>();
        files.setStyle("-fx-control-inner-background: #2a2a2a;");
        files.setPlaceholder(new Label(Messages.get("OnboardingWizard.import_none")));
        for (File file : model.getImportFiles()) {
            files.getItems().add(file.getName());
        }
        // Lets the file list take all the spare height of the step.
        VBox.setVgrow(files, Priority.ALWAYS);

        Button select = new Button(Messages.get("OnboardingWizard.import_button"));
        select.getStyleClass().add("secundaryButton");
        select.setOnAction(e -> {
            FileChooser chooser = new FileChooser();
            chooser.setTitle(Messages.get("OnboardingWizard.import_button"));
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(Messages.get("OnboardingWizard.import_file_type"), "*.tpz"));
            // The dialog is owned by the wizard window; a null result means the user cancelled,
            // which leaves both model and list untouched.
            List<File> chosen = chooser.showOpenMultipleDialog(OnboardingWizard.instance);
            if (chosen != null) {
                for (File file : chosen) {
                    // The model ignores files it already holds, so picking the same file twice
                    // stores it once.
                    model.addImportFile(file);
                }
                // Rebuilding the items from the model, rather than appending the picks, keeps the
                // list in step with the model with duplicates left out.
                files.getItems().setAll(model.getImportFiles().stream().map(File::getName).toList());
            }
        });

        getChildren().addAll(title, text, select, files);
    }
}
