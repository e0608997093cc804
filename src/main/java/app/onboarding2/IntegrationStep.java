/*
 * Builds the view for one integration's onboarding page. The state fixed at construction picks one
 * of three layouts: not yet set up, already set up, or a caller-supplied pane under a message.
 * Each layout starts with a row holding the integration's logo and a wrapped text label, built by
 * createStepRow.
 */
package app.onboarding2;

import app.frames.Messages;
import app.state.ImageLoader;
import app.state.Notification;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public final class IntegrationStep {
    
    // 1: There's no integration set-up.
    // 2: The setup process has already been done for the system.
    // 99: Custom set-up given as a Pane
    private int stepState = 1;
    private String integrationName = "";
    private String integrationKey = "";
    private String message = "";
    private Pane customPane = null;  // Only needed for custom created elements.
    
    public IntegrationStep(int stepState, String name, String key, String message) {
        
        this.stepState = stepState;
        this.integrationName = name;
        this.integrationKey = key;
        
    }
    
    /**
     * Always selects the custom layout (99), whatever stepState is passed.
     */
    public IntegrationStep(int stepState, String name, String key, String message, Pane customPane) {
        
        this.stepState = 99;
        this.integrationName = name;
        this.message = message;
        this.customPane = customPane;
        this.integrationKey = key;
        
    }
    
    public final VBox createView() {
        
        // The values 1 and 2 pick the built-in layouts; any other value, including 99, falls to
        // the custom branch.
        switch (stepState) {
            case 1: {
                // Construct view not setup.
                VBox content = new VBox();
                // The row text is the trimmed name followed by a space and the localized
                // not-set-up text, while the intro paragraph below gets the untrimmed name.
                content.getChildren().add(createStepRow(integrationName.trim() + " " + Messages.get("IntegrationOnboarder.label_is_not_setup_yet_in_tp")));
                Label introText = new Label(Messages.getFormatted("IntegrationOnboarder.intro_text", integrationName));
                introText.setWrapText(true);
                // A 20-pixel top margin separates the paragraph from the logo row.
                VBox.setMargin(introText, new Insets(20, 0, 0, 0));
                introText.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                content.getChildren().add(introText);
                return content;
            }
            case 2: {
                // Construct view that integation already set-up.
                VBox content = new VBox();
                // Here the name is inserted into a formatted message instead of being appended.
                content.getChildren().add(createStepRow(Messages.getFormatted("IntegrationOnboarder.label_done_with_setup", integrationName.trim())));
                Label introText = new Label(Messages.getFormatted("IntegrationOnboarder.outtro_text", integrationName));
                introText.setWrapText(true);
                VBox.setMargin(introText, new Insets(20, 0, 0, 0));
                introText.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                content.getChildren().add(introText);
                return content;
            }
            default: {
                // Construct view for a custom setup.
                VBox content = new VBox();
                // The custom layout shows the stored message in the row and stacks the custom pane
                // beneath it.
                content.getChildren().add(createStepRow(message));
                content.getChildren().add(customPane);
                return content;
            }
        }
        
    }
    
    /**
     * Builds a two-column row with the logo image on the left and the wrapped text on the right.
     * The image is looked up by key, so key "abc" loads "integration/abc_logo_128.png". Column
     * widths of 198 and 384 are passed to Notification.setPaneWidth, 582 in total.
     */
    private HBox createStepRow(String text) {

        HBox content = new HBox();

        StackPane fixedPaneImg = new StackPane();
        String fileName = "integration/" + integrationKey + "_logo_128.png";
        ImageView logoImgView = new ImageView(ImageLoader.getInstance().getImage(fileName));
        fixedPaneImg.getChildren().add(logoImgView);
        content.getChildren().add(fixedPaneImg);
        Notification.setPaneWidth(fixedPaneImg, 198);

        StackPane textPane = new StackPane();
        Label infoText = new Label(text);
        infoText.setWrapText(true);
        infoText.getStyleClass().add("IntegrationOnboardingNotSetupLabel");
        textPane.getChildren().add(infoText);

        content.getChildren().add(textPane);
        Notification.setPaneWidth(textPane, 384);

        return content;
    }
    
}
