/*
 * Builds and opens a modal setup wizard for one integration, chosen by a numeric id. showSetup
 * fills an OnboardingSetup with an intro step, one or two settings panes and a closing step, then
 * shows it in an OnboardingWindow owned by the main stage. Each text field writes its trimmed
 * value to Pref on every edit. For ids 19, 6 and 11, a static per-integration Timer debounces the
 * follow-up connect task, so only the last edit in a burst starts a connection. For id 15, picking
 * a bridge starts a background thread that polls the bridge until it hands out a username.
 */
package app.onboarding2;

import app.base.MainStage;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.hue.HueBridge;
import app.hue.HueBridges;
import app.hue.events.HueLinkedEvent;
import app.state.EventBusHolder;
import app.state.FileUtils2;
import app.state.HttpClientUtil;
import app.state.Notification;

import java.util.ArrayList;
import java.util.Timer;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrationOnboarder
{
    private ArrayList<FileUtils2> entries = new ArrayList<>();
    /**
     * Static rather than per window, so an edit in any window opened later still cancels the task
     * the previous edit scheduled; each stays null until its first edit.
     */
    private static Timer photoshopTimer;
    private static Timer obsTimer;
    private static Timer twitchTimer;

    public IntegrationOnboarder(String filter){}

    public ArrayList<FileUtils2> getEntries()
    {
        return entries;
    }

    /**
     * Builds the wizard in a fixed order: documentation link, intro step with id 1, settings panes
     * with id 99, then a closing step with id 2. The window only shows steps in the order they
     * were added. The call returns as soon as the window is shown.
     */
    public static void showSetup(int intId)
    {
        OnboardingSetup onboard = new OnboardingSetup();

        onboard.setIntegration(intId);

        // Arrow cases never fall through. An id not listed here adds no steps, but the window
        // below is still created and shown.
        switch(intId)
        {
            case 19 ->
            {
                String category = Messages.getString("ActionCat.photoshop");
                String doc = "https://www.vendor.example/blog/post/tutorials/connect-photoshop.php";

                onboard.setDocumentationUrl(doc);

                onboard.addStep(new IntegrationStep(1, category, "photoshop", doc));

                VBox settingsPane = new VBox();

                Label generalExplanation = new Label(Messages.format("IntegrationOnboarder.explain_setup_step",category));
                generalExplanation.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                generalExplanation.setWrapText(true);
                settingsPane.getChildren().add(generalExplanation);

                settingsPane.getChildren().add(createStepRow(1, Messages.getString("IntegrationOnboarder.Photoshop.step_one_enable_remote_connections")));
                settingsPane.getChildren().add(createStepRow(2, Messages.getString("IntegrationOnboarder.Photoshop.step_two_fill_in_password")));
                settingsPane.getChildren().add(createStepRow(3, Messages.getString("IntegrationOnboarder.Photoshop.step_three_press_ok_and_restart")));
                settingsPane.getChildren().add(createStepRow(4, Messages.getString("IntegrationOnboarder.Photoshop.step_three_match_password")));

                // Hidden until a password has been entered
                VBox statusPanel = new VBox();

                TextField passInput = new TextField();
                passInput.getStyleClass().add("StandardTextfield");
                // The listener is attached before the saved password is prefilled below, so
                // prefilling also saves it and schedules the status panel and connect task.
                passInput.textProperty().addListener((observable, oldValue, newValue) ->
                {
                    Pref.getInstance().setPhotoshopPassword(newValue.trim());

                    // Cancelling the previous timer restarts the delay on every change. Typing
                    // "abc" within one second schedules a single ShowPanelTask, run one second
                    // after the "c".
                    if (photoshopTimer != null)
                    {
                        // A new Timer replaces the old one right after this, so a failure here is
                        // ignored rather than allowed to stop the rescheduling.
                        try{photoshopTimer.cancel();} catch(Exception ignore){}
                    }

                    photoshopTimer = new Timer();
                    photoshopTimer.schedule(new ShowPanelTask(statusPanel), 1000);
                });
                Notification.setControlWidth(passInput, 150);
                VBox.setMargin(passInput, new Insets(10, 30, 0, 70));

                // Skipping a blank saved value keeps the field empty, and no timer is started just
                // because the window opened.
                if (!Pref.getInstance().getPhotoshopPassword().isBlank())
                {
                    passInput.setText(Pref.getInstance().getPhotoshopPassword());
                }

                settingsPane.getChildren().add(passInput);

                ProgressIndicator progressRing = new ProgressIndicator();
                progressRing.setPrefWidth(32);
                progressRing.setPrefHeight(32);

                StackPane spRing = new StackPane();
                spRing.getChildren().add(progressRing);
                statusPanel.getChildren().add(spRing);

                // Info label
                StackPane spText = new StackPane();
                Label infoLabel = new Label(Messages.getString("IntegrationOnboarder.status_connecting"));
                infoLabel.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                infoLabel.setUserData(19);
                spText.getChildren().add(infoLabel);
                statusPanel.getChildren().add(spText);

                // The panel stays hidden until ShowPanelTask makes it visible one second after the
                // last password edit.
                statusPanel.setVisible(false);
                settingsPane.getChildren().add(statusPanel);
                VBox.setMargin(statusPanel, new Insets(30, 0, 0, 0));

                // This constructor takes a title and a custom pane, unlike the intro and closing
                // steps, which take only the documentation address.
                IntegrationStep step = new IntegrationStep(99, category, "photoshop",Messages.getString("IntegrationOnboarder.label_title_setup_connection"), settingsPane);
                onboard.addStep(step);

                step = new IntegrationStep(2, category, "photoshop", doc);
                onboard.addStep(step);
            }
            case 6 ->
            {
                String category = Messages.getString("ActionCat.obs");
                String doc = "https://www.vendor.example/blog/post/tutorials/obs-get-started.php";

                onboard.setDocumentationUrl(doc);

                onboard.addStep(new IntegrationStep(1, category, "obs", doc));

                VBox settingsPane = new VBox();

                Label generalExplanation = new Label(Messages.format("IntegrationOnboarder.explain_setup_step", category));
                generalExplanation.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                generalExplanation.setWrapText(true);
                settingsPane.getChildren().add(generalExplanation);

                settingsPane.getChildren().add(createStepRow(1, Messages.getString("IntegrationOnboarder.Obs.step_one_download_palakis_plugin")));
                settingsPane.getChildren().add(createStepRow(2, Messages.getString("IntegrationOnboarder.Obs.step_two_start_obs")));
                settingsPane.getChildren().add(createStepRow(3, Messages.getString("IntegrationOnboarder.Obs.step_three_fill_in_the_same_password")));

                TextField passInput = new TextField();
                passInput.getStyleClass().add("StandardTextfield");
                // Every edit stores the password at once, while the reconnect is debounced by two
                // seconds through the shared static timer.
                passInput.textProperty().addListener((observable, oldValue, newValue) ->
                {
                    Pref.getInstance().setObsPassword(newValue.trim());

                    if (obsTimer != null)
                    {
                        try{obsTimer.cancel();} catch(Exception ignore){}
                    }

                    obsTimer = new Timer();
                    obsTimer.schedule(new ObsReconnectTask(), 2000);
                });
                Notification.setControlWidth(passInput, 150);
                VBox.setMargin(passInput, new Insets(10, 30, 0, 70));

                // Filled after the listener is attached, so a saved password triggers one
                // reconnect when the window opens.
                if (!Pref.getInstance().getObsPassword().isBlank())
                {
                    passInput.setText(Pref.getInstance().getObsPassword());
                }

                settingsPane.getChildren().add(passInput);

                VBox statusPanel = new VBox();
                ProgressIndicator progressRing = new ProgressIndicator();
                progressRing.setPrefWidth(32);
                progressRing.setPrefHeight(32);

                StackPane spRing = new StackPane();
                spRing.getChildren().add(progressRing);
                statusPanel.getChildren().add(spRing);

                // Info label
                StackPane spText = new StackPane();
                Label infoLabel = new Label(Messages.getString("IntegrationOnboarder.Obs.status_waiting_for_palakis_plugin_response"));
                infoLabel.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                infoLabel.setUserData(6);
                spText.getChildren().add(infoLabel);
                statusPanel.getChildren().add(spText);

                // Unlike id 19, this status panel is never hidden; it is visible from the moment
                // the pane is built.
                settingsPane.getChildren().add(statusPanel);
                VBox.setMargin(statusPanel, new Insets(30, 0, 0, 0));

                IntegrationStep step = new IntegrationStep(99, category, "obs",Messages.getString("IntegrationOnboarder.label_title_setup_connection"), settingsPane);
                onboard.addStep(step);

                step = new IntegrationStep(2, category, "obs", doc);
                onboard.addStep(step);
            }
            case 11 ->
            {
                String category = Messages.getString("ActionCat.twitch");
                String doc = "https://www.vendor.example/blog/post/tutorials/start-using-twitch-v3.php";

                onboard.setDocumentationUrl(doc);

                onboard.addStep(new IntegrationStep(1, category, "twitch", doc));

                VBox settingsPane = new VBox();

                Label generalExplanation = new Label(Messages.format("IntegrationOnboarder.explain_setup_step", category));
                generalExplanation.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                generalExplanation.setWrapText(true);
                settingsPane.getChildren().add(generalExplanation);

                settingsPane.getChildren().add(createStepRow(1, Messages.getString("IntegrationOnboarder.Twitch.step_one_authenticate_twitch")));
                Hyperlink linkOne = new Hyperlink(Messages.getString("IntegrationOnboarder.Twitch.link_label_authenticate_account"));
                linkOne.setOnAction(new TwitchAuthLinkHandler());
                linkOne.setPadding(new Insets(10,0,0,70));
                settingsPane.getChildren().add(linkOne);

                TextField passInput = new TextField();
                passInput.getStyleClass().add("StandardTextfield");
                // The account token is only stored; unlike the chat token below, changing it
                // schedules no reconnect.
                passInput.textProperty().addListener((observable, oldValue, newValue) ->
                {
                    Pref.getInstance().setTwitchAccountToken(newValue.trim());
                });
                Notification.setControlWidth(passInput, 150);
                VBox.setMargin(passInput, new Insets(10, 30, 0, 70));
                settingsPane.getChildren().add(passInput);

                // Id 11 has two settings panes, one per token, both with step id 99, between the
                // usual intro and closing steps.
                IntegrationStep step = new IntegrationStep(99, category, "twitch", Messages.getString("IntegrationOnboarder.Twitch.connect_account"), settingsPane);
                onboard.addStep(step);

                // Pane 2, now the Twitch integration chat endpoint
                VBox settingsTwo = new VBox();
                // A node can only have one parent, so the second pane gets its own explanation label
                Label chatExplanation = new Label(Messages.format("IntegrationOnboarder.explain_setup_step", category));
                chatExplanation.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                chatExplanation.setWrapText(true);
                settingsTwo.getChildren().add(chatExplanation);
                settingsTwo.getChildren().add(createStepRow(2, Messages.getString("IntegrationOnboarder.Twitch.step_two_authenticate_chat")));

                Hyperlink linkTwo = new Hyperlink(Messages.getString("IntegrationOnboarder.Twitch.link_label_authenticate_chat"));
                linkTwo.setOnAction(new TwitchChatLinkHandler());
                linkTwo.setPadding(new Insets(10,0,0,70));
                settingsTwo.getChildren().add(linkTwo);

                TextField passInputTwo = new TextField();
                passInputTwo.getStyleClass().add("StandardTextfield");
                // No prefill follows for this field, so it starts empty each time the window
                // opens, and only user edits reach this listener.
                passInputTwo.textProperty().addListener((observable, oldValue, newValue) ->
                {
                    Pref.getInstance().setTwitchChatToken(newValue.trim());

                    if (twitchTimer != null)
                    {
                        try{twitchTimer.cancel();} catch(Exception ignore){}
                    }

                    twitchTimer = new Timer();
                    // After a two-second quiet period, TwitchReconnectTask restarts the connection
                    // with the newly saved chat token.
                    twitchTimer.schedule(new TwitchReconnectTask(), 2000);
                });

                Notification.setControlWidth(passInputTwo, 150);
                VBox.setMargin(passInputTwo, new Insets(10, 30, 0, 70));
                settingsTwo.getChildren().add(passInputTwo);

                IntegrationStep step2 = new IntegrationStep(99, category, "twitch", Messages.getString("IntegrationOnboarder.Twitch.connect_chat"), settingsTwo);
                onboard.addStep(step2);

                step = new IntegrationStep(2, category, "twitch", doc);
                onboard.addStep(step);
            }
            case 15 ->
            {
                String category = Messages.getString("ActionCat.philips_hue");
                String doc = "https://www.vendor.example/blog/post/tutorials/start-using-philips-hue.php";

                onboard.setDocumentationUrl(doc);

                onboard.addStep(new IntegrationStep(1, category, "hue", doc));

                VBox settingsPane = new VBox();

                Label generalExplanation = new Label(Messages.format("IntegrationOnboarder.explain_setup_step", category));
                generalExplanation.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                generalExplanation.setWrapText(true);
                settingsPane.getChildren().add(generalExplanation);

                settingsPane.getChildren().add(createStepRow(1, Messages.getString("IntegrationOnboarder.Photoshop.step_one_select_bridge")));

                // Built now but added to the pane only after the drop-down, so it appears below
                // it. It is hidden until a bridge is selected.
                HBox stepTwo = createStepRow(2, Messages.getString("IntegrationOnboarder.Hue.step_two_press_the_big_button"));

                ComboBox<String> bridgeList = new ComboBox<>();
                bridgeList.getStyleClass().add("panelDropDown");
                bridgeList.setStyle(ThemeManager.getInstance().getDropDownStyle());
                // Cells get the active theme's background through ThemedListCell; the button area
                // uses the drop-down style set above.
                bridgeList.setCellFactory(lv -> new ThemedListCell());
                bridgeList.setUserData(15);

                // The selected item is used directly as the bridge IP address. Each new selection
                // starts another polling thread; earlier ones are not stopped.
                bridgeList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
                {
                    String ip = newValue;
                    stepTwo.setVisible(true);

                    // The polling loop sleeps and waits on network replies, so it runs off the FX
                    // thread to keep the window responsive.
                    Thread task = new Thread(() ->
                    {
                        int tries = 0;
                        // We only have the IP address;

                        HueBridge bridge = new HueBridge();
                        bridge.setIp(ip);

                        // tries counts up before the check, so the loop makes at most 91 attempts.
                        // With a two-second sleep after each failure, that is about 182 seconds of
                        // polling.
                        do {
                            tries++;

                            // If it didn't work, we retry
                            JSONObject jsonBody = new JSONObject();
                            jsonBody.put("devicetype", "Deck_App");

                            // The request body asks the bridge to register a new user for this
                            // device type.
                            String jsonResult = HttpClientUtil.postJson(HueBridges.apiUrl(bridge), jsonBody.toString());
                            // A response that is not a JSON array, such as an error object, is
                            // replaced by an array holding one empty object. It then has no
                            // "success" key and falls into the retry branch.
                            JSONArray root = new JSONArray(jsonResult.startsWith("[") ? jsonResult : "[{}]");
                            JSONObject firstOne = root.getJSONObject(0);

                            // A linked bridge answers with an array whose first object holds
                            // success.username. Any other first object leads to a retry.
                            if (firstOne.has("success"))
                            {
                                String userName = firstOne.getJSONObject("success").getString("username");

                                bridge.setUsername(userName);
                                // The bridge is added only once it has a username. It is then
                                // saved and the list is reloaded before listeners hear about the
                                // link.
                                HueBridges.addBridge(bridge);

                                HueBridges.saveBridges();
                                HueBridges.loadBridges();

                                // The event is posted from this background thread, not from the FX
                                // thread.
                                EventBusHolder.getBus().post(new HueLinkedEvent());
                                break;
                            } else {
                                // Wait for 2 seconds and try again
                                try {
                                    // An interrupt is only printed; the loop goes on with the next
                                    // attempt.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } while (tries <= 90);
                    });

                    task.start();
                });
                Notification.setControlWidth(bridgeList, 200);
                settingsPane.getChildren().add(bridgeList);
                VBox.setMargin(bridgeList, new Insets(10, 30, 0, 70));

                stepTwo.setVisible(false);
                settingsPane.getChildren().add(stepTwo);

                IntegrationStep step = new IntegrationStep(99, category, "hue",Messages.getString("IntegrationOnboarder.label_title_setup_connection"), settingsPane);
                onboard.addStep(step);

                step = new IntegrationStep(2, category, "hue", doc);
                onboard.addStep(step);
            }
            case 20 ->
            {
                String category = Messages.getString("ActionCat.lightroom");
                String doc = "https://www.vendor.example/blog/post/tutorials/connect-lightroom.php";

                onboard.setDocumentationUrl(doc);

                onboard.addStep(new IntegrationStep(1, category, "lightroom", doc));

                VBox settingsPane = new VBox();

                Label generalExplanation = new Label(Messages.format("IntegrationOnboarder.explain_setup_step",category));
                generalExplanation.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                generalExplanation.setWrapText(true);
                settingsPane.getChildren().add(generalExplanation);

                settingsPane.getChildren().add(createStepRow(1, Messages.getString("IntegrationOnboarder.Lightroom.step_one_download_lr_plugin")));
                Hyperlink downloadLink = new Hyperlink(Messages.getString("General.download"));
                downloadLink.setOnAction(new LightroomDownloadHandler());
                downloadLink.setPadding(new Insets(10,0,0,70));
                settingsPane.getChildren().add(downloadLink);

                settingsPane.getChildren().add(createStepRow(2, Messages.getString("IntegrationOnboarder.Lightroom.step_two_start_lightroom_and_install")));
                settingsPane.getChildren().add(createStepRow(3, Messages.getString("IntegrationOnboarder.Lightroom.step_three_wait_for_connection")));

                VBox statusPanel = new VBox();
                ProgressIndicator progressRing = new ProgressIndicator();
                progressRing.setPrefWidth(32);
                progressRing.setPrefHeight(32);

                StackPane spRing = new StackPane();
                spRing.getChildren().add(progressRing);
                statusPanel.getChildren().add(spRing);

                // Info label
                StackPane spText = new StackPane();
                Label infoLabel = new Label(Messages.getString("IntegrationOnboarder.status_connecting"));
                infoLabel.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                infoLabel.setUserData(20);
                spText.getChildren().add(infoLabel);
                statusPanel.getChildren().add(spText);

                // Visible from the start, because this pane has no field whose edit would reveal
                // it.
                statusPanel.setVisible(true);
                settingsPane.getChildren().add(statusPanel);
                VBox.setMargin(statusPanel, new Insets(30, 0, 0, 0));

                IntegrationStep step = new IntegrationStep(99, category, "lightroom",Messages.getString("IntegrationOnboarder.label_title_setup_connection"), settingsPane);
                onboard.addStep(step);

                step = new IntegrationStep(2, category, "lightroom", doc);
                onboard.addStep(step);
            }
        }

        // Application-modal, so other windows of the app take no input while the wizard is open.
        OnboardingWindow window = new OnboardingWindow(onboard);
        window.initOwner(MainStage.instance);
        window.initModality(Modality.APPLICATION_MODAL);
        window.show();
    }

    /**
     * Returns a row with a numbered label 40 units wide and a wrapping explanation. For example,
     * step 3 shows "3.".
     */
    private static HBox createStepRow(int step, String stepExplanation)
    {
        HBox row = new HBox();
        // The margin is stored on the row and takes effect only once the row is added to a VBox,
        // as every caller here does.
        VBox.setMargin(row, new Insets(20, 30, 0, 30));

        Label stepLabel = new Label(step + ".");
        stepLabel.getStyleClass().add("IntegrationOnboardingCustomStepCounter");
        Notification.setControlWidth(stepLabel, 40);
        row.getChildren().add(stepLabel);

        Label actualStep = new Label(stepExplanation);
        actualStep.getStyleClass().add("IntegrationOnboardingCustomStepLine");
        actualStep.setWrapText(true);
        row.getChildren().add(actualStep);

        return row;
    }
}
