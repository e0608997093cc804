/*
 * Onboarding page with one checkbox and description per starter page from the model. Each toggle
 * is written back to the model, and required pages are shown disabled. Checking a third page is
 * refused unless the feature check passes, in which case a dialog explains why.
 */
package app.onboarding;

import app.frames.Messages;
import app.views.DialogContent;
import app.views.DialogHelper;
import app.views.factory.DialogFactory;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

final class PremadePagesStep extends VBox {

    PremadePagesStep(OnboardingModel model) {
        super(10);
        setPadding(new Insets(20));
        Label title = new Label(Messages.get("OnboardingWizard.pages_title"));
        title.getStyleClass().add("SettingCategoryTitle");
        Label text = new Label(Messages.get("OnboardingWizard.pages_text"));
        text.getStyleClass().add("IntegrationOnboardingDefaultLabel");
        text.setWrapText(true);
        getChildren().addAll(title, text);

        for (JSONObject page : model.getStarterPages()) {
            String name = page.getString("name");
            // Title and description in the JSON are message keys passed to Messages.get; the title
            // key falls back to the page name.
            CheckBox box = new CheckBox(Messages.get(page.optString("title", name)));
            box.setStyle("-fx-text-fill: #ffffff; -fx-font-size: 14px;");
            box.setSelected(model.isPageSelected(name));
            box.setDisable(page.optBoolean("required"));
            box.setOnAction(e -> {
                // The count is taken before this page is added. With two pages selected, checking
                // a third gives 2 >= 2, so the box is unchecked and the dialog shown unless
                // hasFeature(1, 801) passes. With one selected, a second is allowed, and
                // unchecking is never blocked.
                if (box.isSelected() && model.getSelectedPageCount() >= 2 && !DialogHelper.hasFeature(1, 801)) {
                    box.setSelected(false);
                    DialogContent content = DialogFactory.create(801);
                    content.message = Messages.get("ProUpgrade.msg_multiple_pages_needs_pro");
                    DialogHelper.show(3, content, false, false);
                    return;
                }
                model.setPageSelected(name, box.isSelected());
            });
            Label description = new Label(Messages.get(page.optString("description", "")));
            description.getStyleClass().add("IntegrationOnboardingDefaultLabel");
            description.setWrapText(true);
            // The left margin indents each description under its checkbox label.
            VBox.setMargin(description, new Insets(0, 0, 10, 28));
            getChildren().addAll(box, description);
        }
    }
}
