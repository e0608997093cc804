/*
 * Runs first-start onboarding as a frameless window of up to five steps. The constructor builds a
 * themed scene with a draggable title bar and a bottom button bar, then calls showStep to add the
 * buttons and a newly built view for the current step. Handler classes in the package share the
 * step counter, the model and the drag offsets. Next and Previous change the step and call
 * showStep. Skip and Start end the flow through finish, which saves first-start preferences and
 * opens the main window before the handler closes this stage.
 */
package app.onboarding;

import app.core.MainJavaFXApp;
import app.core.dialogs.AlertHelper;
import app.core.logging.Logger;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.base.MainStage;
import app.system.firewall.FirewallChecker;
import app.state.DesktopUtils;
import app.state.Locales;
import app.state.Notification;

import java.util.Locale;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class OnboardingWizard extends Stage {

    /**
     * The constructor sets this to the most recently created wizard, and the drag, skip and start
     * handlers move or close the window through it.
     */
    public static OnboardingWizard instance = null;

    private MainJavaFXApp app = null;

    /**
     * Pointer position inside the scene at the last title-bar press, written by DragStartHandler
     * and read by DragMoveHandler.
     */
    double dragOffsetX = 0;
    double dragOffsetY = 0;

    private BorderPane root = new BorderPane();
    private HBox buttonBar = new HBox();

    /**
     * The two placeholder buttons fill the bar only during construction; the showStep call at the
     * end of the constructor replaces them before it returns.
     */
    private Button leftPlaceholderButton = null;
    private Button rightPlaceholderButton = null;
    private Button skipButton = null;
    private Button nextButton = null;
    private Button previousButton = null;
    private Button startButton = null;

    int step = 1; // 1..5
    /**
     * One model is passed to every step view, so choices survive moving between steps even though
     * showStep builds new views each time.
     */
    OnboardingModel model = new OnboardingModel();

    public OnboardingWizard(final MainJavaFXApp application) {

        app = application;

        instance = this;

        // This must run before any Messages.get below so the title and button labels use the
        // bundle for the system language.
        Messages.bundle = Locales.loadBundle(Locale.getDefault().getLanguage());

        // With no system title bar, the custom title bar and installDragging handle moving and
        // closing; JavaFX accepts initStyle only before the stage is first shown.
        initStyle(StageStyle.UNDECORATED);

        AlertHelper.prepareStage(this);

        StackPane baseStack = new StackPane();
        Notification.applyStylesheets(baseStack, this);
        baseStack.getStylesheets().add("frames.css");
        baseStack.getStylesheets().add("onboarding.css");
        baseStack.getStyleClass().add("baseStage");
        baseStack.setStyle(ThemeManager.getInstance().getStyle());

        BorderPane rootPane = root;
        {
            // Initialize onboarding Button Bar
            HBox buttonBar = this.buttonBar;
            buttonBar.setAlignment(Pos.BOTTOM_RIGHT);

            // Initialize onboarding Buttons
            leftPlaceholderButton = new Button("Error");
            // Every button gets this preferred width, far above the 600-pixel scene, so the bar
            // sizes the two visible buttons by the space they share rather than by label length.
            leftPlaceholderButton.setPrefWidth(2500);
            leftPlaceholderButton.getStyleClass().add("secundaryButton");
            // The outer side gets 10 and the inner side 5, so together with the right button's
            // mirrored margin the gap between the two buttons is 10, the same as at the edges.
            HBox.setMargin(leftPlaceholderButton, new Insets(10, 5, 10, 10));

            rightPlaceholderButton = new Button("Error");
            rightPlaceholderButton.setPrefWidth(2500);
            rightPlaceholderButton.getStyleClass().add("primaryButton");
            HBox.setMargin(rightPlaceholderButton, new Insets(10, 10, 10, 5));

            nextButton = new Button(Messages.get("General_next"));
            nextButton.setPrefWidth(2500);
            nextButton.getStyleClass().add("primaryButton");
            nextButton.setOnAction(new NextHandler(this));
            HBox.setMargin(nextButton, new Insets(10, 10, 10, 5));

            previousButton = new Button(Messages.get("General_previous"));
            previousButton.setPrefWidth(2500);
            previousButton.getStyleClass().add("secundaryButton");
            previousButton.setOnAction(new PreviousHandler(this));
            HBox.setMargin(previousButton, new Insets(10, 5, 10, 10));

            skipButton = new Button(Messages.get("General_skip"));
            skipButton.setPrefWidth(2500);
            skipButton.getStyleClass().add("secundaryButton");
            skipButton.setOnAction(new SkipHandler(this));
            HBox.setMargin(skipButton, new Insets(10, 5, 10, 10));

            startButton = new Button(Messages.get("General_start"));
            startButton.setPrefWidth(2500);
            startButton.getStyleClass().add("primaryButton");
            startButton.setOnAction(new StartHandler(this));
            HBox.setMargin(startButton, new Insets(10, 10, 10, 5));

            // Placeholder buttons until the first step is shown
            buttonBar.getChildren().add(leftPlaceholderButton);
            buttonBar.getChildren().add(rightPlaceholderButton);
            HBox.setHgrow(leftPlaceholderButton, Priority.ALWAYS);
            HBox.setHgrow(rightPlaceholderButton, Priority.ALWAYS);

            rootPane.setBottom(buttonBar);
            
            BorderPane titleHere = Notification.createTitleBarWithHandler(Messages.get("OnboardingWizard.Title"), new TitleBarCloseHandler(this));
            installDragging(titleHere);
            this.root.setTop(titleHere);
        }

        baseStack.getChildren().add(rootPane);
        Scene scene = new Scene(baseStack, 600, 720);
        scene.setFill(Color.valueOf("#1e1e1e"));
        this.setScene(scene);

        showStep();
    }

    /**
     * Rebuilds the screen for the current step by clearing the bar, adding that step's button pair
     * and setting a newly built center view. Step 1 offers Skip and Next, steps 2 to 4 offer
     * Previous and Next, and step 5 offers Previous and Start. A value outside 1 to 5 leaves the
     * bar empty and the old view in place.
     */
    final void showStep() {

        System.out.println("Processing Onboarding step: " + step);

        buttonBar.getChildren().clear();

        if (step == 1) {
            buttonBar.getChildren().add(skipButton);
            buttonBar.getChildren().add(nextButton);
            root.setCenter(new LanguageStep(model, this));
        } else if (step == 2) {
            buttonBar.getChildren().add(previousButton);
            buttonBar.getChildren().add(nextButton);
            root.setCenter(new PremadePagesStep(model));
        } else if (step == 3) {
            buttonBar.getChildren().add(previousButton);
            buttonBar.getChildren().add(nextButton);
            root.setCenter(new ImportStep(model));
        } else if (step == 4) {
            buttonBar.getChildren().add(previousButton);
            buttonBar.getChildren().add(nextButton);
            root.setCenter(new ProgressStep());
            
            // Starts the application's servers 1000 ms after step 4 appears, and each showing of
            // step 4 schedules another call.
            DesktopUtils.runAfter(1000, () -> {
                Logger.getInstance().log("Initializing TP", "Starting Communication services...");
                this.app.startServers();
            });
        } else if (step == 5) {
            buttonBar.getChildren().add(previousButton);
            buttonBar.getChildren().add(startButton);
            root.setCenter(new FinishStep());
        }
        
        // Force buttons to same width
        HBox.setHgrow(skipButton, Priority.ALWAYS);
        HBox.setHgrow(nextButton, Priority.ALWAYS);
        HBox.setHgrow(previousButton, Priority.ALWAYS);
        HBox.setHgrow(startButton, Priority.ALWAYS);

        model.printSummary();

    }

    /**
     * A press records the offset and a drag moves the window; refreshTexts calls this again for
     * the new title bar it builds.
     */
    private void installDragging(BorderPane titleBar) {
        titleBar.setOnMousePressed(new DragStartHandler(this));
        titleBar.setOnMouseDragged(new DragMoveHandler(this));
    }

    /**
     * Only step 1 has a requirement, a non-null, non-empty language in the model, and a null model
     * blocks every step.
     */
    protected final boolean canProceed() {
        
        if (model == null)
            return false;
        
        if (step == 1 && (model.getLanguage() == null || model.getLanguage().isEmpty()))
            return false;

        return true;
    }

    /**
     * Clears the first-start flag, runs the firewall check on Windows only, turns on category
     * flags and then opens the main stage. It clears app at the end, and the Skip and Start
     * handlers close the wizard right after it returns.
     */
    final void finish() {
        Pref.getInstance().setFirstStart(false);
        Logger.getInstance().log("Initializing TP", "Checking firewall sanity...");
        if (DesktopUtils.isWindows()) {
            new FirewallChecker().start();
        }

        // Sets flags 0, 1 and 6 for each of six categories, 18 calls in all. Categories are named
        // by their localized text, so the keys written depend on the bundle active when finish
        // runs.
        Pref.getInstance().setCategoryFlag(0, Messages.get("ActionManager.main_cat.General"), true);
        Pref.getInstance().setCategoryFlag(1, Messages.get("ActionManager.main_cat.General"), true);
        Pref.getInstance().setCategoryFlag(6, Messages.get("ActionManager.main_cat.General"), true);
        Pref.getInstance().setCategoryFlag(0, Messages.get("ActionManager.main_cat.Audio"), true);
        Pref.getInstance().setCategoryFlag(1, Messages.get("ActionManager.main_cat.Audio"), true);
        Pref.getInstance().setCategoryFlag(6, Messages.get("ActionManager.main_cat.Audio"), true);

        Pref.getInstance().setCategoryFlag(0, Messages.get("ActionManager.main_cat.Streaming"), true);
        Pref.getInstance().setCategoryFlag(1, Messages.get("ActionManager.main_cat.Streaming"), true);
        Pref.getInstance().setCategoryFlag(6, Messages.get("ActionManager.main_cat.Streaming"), true);
        Pref.getInstance().setCategoryFlag(0, Messages.get("ActionManager.main_cat.Content_creation"), true);
        Pref.getInstance().setCategoryFlag(1, Messages.get("ActionManager.main_cat.Content_creation"), true);
        Pref.getInstance().setCategoryFlag(6, Messages.get("ActionManager.main_cat.Content_creation"), true);
        Pref.getInstance().setCategoryFlag(0, Messages.get("ActionManager.main_cat.Home_automation"), true);
        Pref.getInstance().setCategoryFlag(1, Messages.get("ActionManager.main_cat.Home_automation"), true);
        Pref.getInstance().setCategoryFlag(6, Messages.get("ActionManager.main_cat.Home_automation"), true);
        Pref.getInstance().setCategoryFlag(0, Messages.get("ActionManager.main_cat.Misc"), true);
        Pref.getInstance().setCategoryFlag(1, Messages.get("ActionManager.main_cat.Misc"), true);
        Pref.getInstance().setCategoryFlag(6, Messages.get("ActionManager.main_cat.Misc"), true);

        MainStage mainStage = new MainStage(true);
        // The main stage is application-modal except on macOS, where it becomes non-modal and
        // undecorated; both initModality calls come before show, so the later one wins.
        mainStage.initModality(Modality.APPLICATION_MODAL);
        if (DesktopUtils.isMac()) {
            mainStage.initModality(Modality.NONE);
            mainStage.initStyle(StageStyle.UNDECORATED);
        }
        mainStage.show();
        mainStage.refreshCurrentTab(false);
        app = null;
    }

    /**
     * Rebuilds the title bar and relabels the four step buttons from the current Messages bundle
     * so the text follows a bundle change; the placeholders are not relabeled because showStep has
     * already removed them.
     */
    public final void refreshTexts() {

        BorderPane titleBar = Notification.createTitleBarWithHandler(Messages.get("OnboardingWizard.Title"), new RefreshedTitleBarCloseHandler(this));
        installDragging(titleBar);
        this.root.setTop(titleBar);

        nextButton.setText(Messages.get("General_next"));
        previousButton.setText(Messages.get("General_previous"));
        skipButton.setText(Messages.get("General_skip"));
        startButton.setText(Messages.get("General_start"));
    }
}
