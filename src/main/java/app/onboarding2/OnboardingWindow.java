/*
 * Undecorated wizard window that shows one view per step of an OnboardingSetup, with a
 * documentation link, a previous button and a next or done button. A one-second timeline polls a
 * connection check chosen by the setup's integration code. The first time that check turns true
 * after opening, the node tagged with the code is relabelled and the window jumps to the last
 * step. If the tagged node is a ComboBox, bridge addresses are looked up on a background thread.
 * Done closes the window and resumes pending actions in every ActionsTableView of every open
 * window.
 */
package app.onboarding2;

import app.core.actions.ActionsTableView;
import app.core.dialogs.AlertHelper;
import app.core.logging.Logger;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.hue.HueBridges;
import app.integrations.permissions.PermissionState;
import app.integrations.streaming.setup.ConfigState;
import app.photoshop.HueManager;
import app.state.AppSettings;
import app.state.DesktopUtils;
import app.state.HttpClientUtil;
import app.state.Notification;
import app.twitch.ChatLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONException;

public final class OnboardingWindow extends Stage
{
    private final OnboardingSetup setup;
    /**
     * One view per setup step, built once in the constructor; step indexes into this list.
     */
    private final List<VBox> views = new ArrayList<>();
    private final BorderPane root = new BorderPane();
    private final HBox buttonBar = new HBox(10);
    private final Timeline statusTimer;
    /**
     * Connection state at the last check. It starts as the state at opening, so an integration
     * already connected then never triggers the jump.
     */
    private boolean connected;
    private int step = 0;
    /**
     * Pointer position inside the scene at mouse press, kept so dragging moves the window without
     * it jumping under the cursor.
     */
    private double dragOffsetX = 0;
    private double dragOffsetY = 0;

    public OnboardingWindow(OnboardingSetup setup)
    {
        this.setup = setup;

        initStyle(StageStyle.UNDECORATED);
        AlertHelper.prepareStage(this);

        StackPane baseStack = new StackPane();
        Notification.applyStylesheets(baseStack, this);
        baseStack.getStylesheets().add("onboarding.css");
        baseStack.setStyle(ThemeManager.getInstance().getStyle());

        // Views must exist before findIntegrationNode runs below, since it searches them.
        for (IntegrationStep integrationStep : setup.getSteps())
        {
            VBox view = integrationStep.createView();
            view.setPadding(new Insets(20, 9, 10, 9));
            views.add(view);
        }

        // Closing from the title bar only closes; unlike finish, it resumes no pending actions.
        BorderPane titleBar = Notification.createTitleBarWithHandler(Messages.get("IntegrationOnboarder.label_title_setup_connection"), event -> close());
        titleBar.setOnMousePressed(event ->
        {
            dragOffsetX = event.getSceneX();
            dragOffsetY = event.getSceneY();
        });
        titleBar.setOnMouseDragged(event ->
        {
            // A press at scene x 120 followed by a drag to screen x 700 puts the window at x 580,
            // keeping the grab point under the pointer.
            setX(event.getScreenX() - dragOffsetX);
            setY(event.getScreenY() - dragOffsetY);
        });
        root.setTop(titleBar);

        buttonBar.setAlignment(Pos.CENTER_RIGHT);
        buttonBar.setPadding(new Insets(10));
        root.setBottom(buttonBar);

        baseStack.getChildren().add(root);
        Scene scene = new Scene(baseStack, 600, 640);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);

        Node integrationNode = findIntegrationNode();
        // A ComboBox tagged with the integration code is taken to be the bridge list.
        if (integrationNode instanceof ComboBox)
        {
            @SuppressWarnings("unchecked")
            ComboBox<String> bridgeList = (ComboBox<String>) integrationNode;
            searchBridges(bridgeList);
        }

        connected = isConnected();
        statusTimer = new Timeline(new KeyFrame(Duration.seconds(1), event -> updateStatus()));
        statusTimer.setCycleCount(Animation.INDEFINITE);
        statusTimer.play();
        // An indefinite timeline keeps running until stopped, so hiding the window has to stop it.
        setOnHidden(event -> statusTimer.stop());

        // At least one step is needed, since showing step 0 reads views.get(0).
        showStep();
    }

    /**
     * Rebuilds the whole button bar each time. It holds the link, a spacer that pushes the buttons
     * right, Previous from the second step on, and a forward button labelled next or done. With
     * three views, step 2 shows Previous and Done, and Done calls finish.
     */
    private void showStep()
    {
        root.setCenter(views.get(step));
        buttonBar.getChildren().clear();

        Hyperlink documentation = new Hyperlink(Messages.get("General.more_info"));
        documentation.setOnAction(event -> DesktopUtils.openUrl(setup.getDocumentationUrl()));
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        buttonBar.getChildren().addAll(documentation, spacer);

        if (step > 0)
        {
            Button previous = new Button(Messages.get("General_previous"));
            previous.getStyleClass().add("secundaryButton");
            previous.setOnAction(event -> showStep(step - 1));
            buttonBar.getChildren().add(previous);
        }

        Button forward = new Button(Messages.get(step < views.size() - 1 ? "General_next" : "General.done"));
        forward.getStyleClass().add("primaryButton");
        forward.setOnAction(event ->
        {
            if (step < views.size() - 1)
            {
                showStep(step + 1);
            }
            else
            {
                finish();
            }
        });
        buttonBar.getChildren().add(forward);
    }

    private void showStep(int newStep)
    {
        step = newStep;
        showStep();
    }

    private void finish()
    {
        close();
        // Iterates over a copy because the live window list changes when windows open or close,
        // which may happen while pending actions resume.
        for (Window window : new ArrayList<>(Window.getWindows()))
        {
            if (window.getScene() != null)
            {
                // Walks each window's whole scene graph, so tables nested at any depth are found.
                for (Node table : collect(window.getScene().getRoot(), node -> node instanceof ActionsTableView))
                {
                    ((ActionsTableView) table).resumePendingAction();
                }
            }
        }
    }

    private void updateStatus()
    {
        // Called every second on the FX thread; once connected is set, it returns at once, so the
        // relabel and jump happen at most once.
        if (connected || !isConnected())
        {
            return;
        }
        connected = true;
        Node integrationNode = findIntegrationNode();
        if (integrationNode instanceof Label)
        {
            ((Label) integrationNode).setText(Messages.get("IntegrationOnboarder.status_connected"));
        }
        // Skips straight to the last view, passing over any steps in between.
        showStep(views.size() - 1);
    }

    private boolean isConnected()
    {
        // Each listed integration code has its own readiness check; any other code always reads as
        // not connected, so the timer never advances those setups.
        switch (setup.getIntegration())
        {
            case 6:
                return ConfigState.getInstance().ready.get();
            case 11:
                return ChatLookup.isConnected();
            case 15:
                return HueBridges.isReady();
            case 19:
                return HueManager.getInstance().isAvailable();
            case 20:
                // The permission state is refreshed before each read, so it is queried again on
                // every one-second tick.
                PermissionState.refresh();
                return PermissionState.isGranted();
            default:
                return false;
        }
    }

    /**
     * Searches the views in order, depth-first, for the first node whose userData equals the
     * integration code, or returns null. Boxing to Integer makes equals compare by value against
     * an Integer stored as userData.
     */
    private Node findIntegrationNode()
    {
        Integer integration = setup.getIntegration();
        for (VBox view : views)
        {
            List<Node> found = collect(view, node -> integration.equals(node.getUserData()));
            if (!found.isEmpty())
            {
                return found.get(0);
            }
        }
        return null;
    }

    /**
     * Pre-order walk that tests the node itself and then every descendant, reaching the children
     * of any Parent through getChildrenUnmodifiable.
     */
    private static List<Node> collect(Node node, Predicate<Node> test)
    {
        List<Node> found = new ArrayList<>();
        if (test.test(node))
        {
            found.add(node);
        }
        if (node instanceof Parent)
        {
            for (Node child : ((Parent) node).getChildrenUnmodifiable())
            {
                found.addAll(collect(child, test));
            }
        }
        return found;
    }

    private static void searchBridges(ComboBox<String> bridgeList)
    {
        bridgeList.setPromptText(Messages.get("PhilipsHue.searching_for_bridges"));
        // The lookup runs off the FX thread so a slow network call does not freeze the window; as
        // a daemon thread it does not keep the application alive.
        Thread search = new Thread(() ->
        {
            List<String> ips = new ArrayList<>();
            String override = AppSettings.getInstance().getString("hueBridgeOverride", "");
            // A non-blank hueBridgeOverride setting skips discovery and offers only that address,
            // trimmed.
            if (!override.isBlank())
            {
                ips.add(override.trim());
            }
            else
            {
                String response = HttpClientUtil.get(AppSettings.getInstance().getString("hue_discovery_url", "https://discovery.meethue.com"));
                try
                {
                    // Expects an array of objects that each carry internalipaddress. A parse error
                    // or a missing key logs the raw response and keeps the addresses read before
                    // it.
                    JSONArray found = new JSONArray(response);
                    for (int i = 0; i < found.length(); i++)
                    {
                        ips.add(found.getJSONObject(i).getString("internalipaddress"));
                    }
                }
                catch (JSONException e)
                {
                    Logger.getInstance().error("Philips Hue", "Could not read the bridge discovery answer: " + response);
                }
            }
            // Controls are updated back on the FX thread; an empty result list switches the prompt
            // to the no-bridges message.
            Platform.runLater(() ->
            {
                bridgeList.getItems().setAll(ips);
                bridgeList.setPromptText(Messages.get(ips.isEmpty() ? "PhilipsHue.msg_no_bridges_found" : "IntegrationOnboarder.Photoshop.step_one_select_bridge"));
            });
        }, "Hue discovery");
        search.setDaemon(true);
        search.start();
    }
}
