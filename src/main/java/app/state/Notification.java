/*
 * Holds one in-app notification (id, title, message, creation date, level, read and pin flags,
 * plugin origin and a list of actions) and converts it to and from JSON, with defaults filling any
 * field missing on the way in. compareByPriority orders notifications by level and then by age,
 * and levelToColor turns a level into a display colour. The class also carries static builders for
 * dialog button bars and title bars, which take their labels from Messages. It also has helpers
 * that fix a region's size by setting its minimum, preferred and maximum to one value.
 */
package app.state;

import app.core.dialogs2.AppPaths;
import app.core.notifications.NotificationAction;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.gui.buttontheme.SubscriberStage;

import java.util.ArrayList;
import java.util.Date;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App notification with JSON (de)serialization; also holds shared dialog bar and sizing helpers
 */
public class Notification {
    private String id;
    private String title;
    private String message;
    /**
     * Must be set before toJson or compareByPriority is called, since both dereference it.
     */
    private Date dateCreated;
    /**
     * Severity level; higher values sort first in compareByPriority.
     */
    private int level = 0;
    private boolean pinnedToTop = false;
    /**
     * Filled through addAction in insertion order. getActions hands out this same list, so callers
     * can change it directly.
     */
    private ArrayList<NotificationAction> actions = new ArrayList<>();
    private String pluginId = "";
    private boolean plugin = false;
    private boolean read;

    /**
     * Cancel only hides the stage. The add button runs evenAdd alone, so the stage stays open
     * after adding unless that handler closes it.
     */
    public static HBox createCancelAddBar(Stage stage, EventHandler<ActionEvent> evenAdd) {
        HBox buttonBox = new HBox();
        buttonBox.setAlignment(Pos.BOTTOM_RIGHT);

        Button cancelButton = new Button(Messages.getString("General_cancel"));
        // Both buttons get the same oversized preferred width and ALWAYS horizontal grow, so they
        // split the bar evenly instead of sizing to their text.
        cancelButton.setPrefWidth(2500);
        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override public final void handle(ActionEvent e) {
                stage.hide();
            }
        });
        cancelButton.getStyleClass().add("tertiaryButton");

        Button saveButton = new Button(Messages.getString("General_add"));
        saveButton.setPrefWidth(2500);
        saveButton.getStyleClass().add("primaryButton");
        saveButton.setOnAction(evenAdd);

        // set the button bar
        buttonBox.getChildren().add(cancelButton);
        buttonBox.getChildren().add(saveButton);
        HBox.setHgrow(cancelButton, Priority.ALWAYS);
        HBox.setHgrow(saveButton, Priority.ALWAYS);
        // Outer margins are 8 and inner ones 4, so each button sits 8 px from its edge, 4 + 4 = 8
        // px from the other, and 8 px above the bottom.
        HBox.setMargin(cancelButton, new Insets(0, 4, 8, 8));
        HBox.setMargin(saveButton, new Insets(0, 8, 8, 4));
        saveButton.setStyle("-fx-");

        return buttonBox;
    }

    /**
     * Unlike createCancelAddBar, neither button hides anything by itself: both behaviours come
     * from the caller's handlers.
     */
    public static HBox createSaveCancelBar(EventHandler<ActionEvent> saveEvent, EventHandler<ActionEvent> cancelEvent) {
        HBox buttonBox = new HBox();
        buttonBox.setAlignment(Pos.BOTTOM_RIGHT);

        Button cancelButton = new Button(Messages.getString("General_cancel"));
        cancelButton.setPrefWidth(2500);
        cancelButton.setOnAction(cancelEvent);
        cancelButton.getStyleClass().add("tertiaryButton");

        Button saveButton = new Button(Messages.getString("General_save"));
        saveButton.setPrefWidth(2500);
        saveButton.getStyleClass().add("primaryButton");
        saveButton.setOnAction(saveEvent);

        // set the button bar
        buttonBox.getChildren().add(cancelButton);
        buttonBox.getChildren().add(saveButton);
        HBox.setHgrow(cancelButton, Priority.ALWAYS);
        HBox.setHgrow(saveButton, Priority.ALWAYS);
        HBox.setMargin(cancelButton, new Insets(0, 4, 8, 8));
        HBox.setMargin(saveButton, new Insets(0, 8, 8, 4));

        return buttonBox;
    }

    /**
     * Builds a single full-width primary button with the OK text that just hides the stage, with
     * no margins.
     */
    public static HBox createOkBar(Stage stage) {
        HBox buttonBox = new HBox();
        buttonBox.setAlignment(Pos.BOTTOM_RIGHT);

        Button cancelButton = new Button(Messages.getString("General_OK"));
        cancelButton.setPrefWidth(2500);
        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override public final void handle(ActionEvent event) {
                stage.hide();
            }
        });
        cancelButton.getStyleClass().add("primaryButton");

        // set the button bar
        buttonBox.getChildren().add(cancelButton);
        HBox.setHgrow(cancelButton, Priority.ALWAYS);

        return buttonBox;
    }

    public static BorderPane createTitleBar(Stage stage, String title) {
        BorderPane barPane = new BorderPane();
        barPane.getStyleClass().add("generalTitleBar");
        // Only this title bar variant applies the theme manager's inline style; the others rely on
        // the style class alone.
        barPane.setStyle(ThemeManager.getInstance().getStyle());
        // This margin takes effect only once the bar is placed in a BorderPane parent.
        BorderPane.setMargin(barPane, new Insets(0, 2, 0, 2));

        Label label = new Label(title.toUpperCase());
        label.getStyleClass().add("generalTitleBarText");

        Button button = new Button();
        button.getStyleClass().add("exitButton");
        // The close button's placement follows the platform. On macOS the button comes first, left
        // of the title with 10 px spacing; elsewhere the title is on the left and the button on
        // the right.
        if (SystemTrayHelper.isMac()) {
            button.getStyleClass().add("exitButtonMac");
        } else {
            button.getStyleClass().add("exitButtonWin");
        }
        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override public final void handle(ActionEvent event) {
                // A SubscriberStage is removed from the shared event bus before hiding, so a
                // closed dialog stops getting events. Other stages are just hidden.
                if (stage instanceof SubscriberStage) {
                    SubscriberStage dialog = (SubscriberStage) stage;
                    EventBusHolder.getBus().unregister(dialog);
                }
                stage.hide();
            }
        });

        if (SystemTrayHelper.isMac()) {
            HBox hBox = new HBox(10.0);
            hBox.getChildren().add(button);
            hBox.getChildren().add(label);
            barPane.setLeft(hBox);
        } else {
            barPane.setLeft(label);
            barPane.setRight(button);
        }
        return barPane;
    }

    public static BorderPane createPlainTitleBar(String title) {
        BorderPane barPane = new BorderPane();
        barPane.getStyleClass().add("generalTitleBar");
        Label label = new Label(title.toUpperCase());
        label.getStyleClass().add("generalTitleBarText");
        barPane.setLeft(label);
        return barPane;
    }

    /**
     * The caller's handler replaces the built-in close, so nothing is hidden or unregistered
     * unless evenCancel does it.
     */
    public static BorderPane createTitleBarWithHandler(String title, EventHandler evenCancel) {
        BorderPane barPane = new BorderPane();
        barPane.getStyleClass().add("generalTitleBar");

        Label label = new Label(title.toUpperCase());
        label.getStyleClass().add("generalTitleBarText");

        Button button = new Button();
        button.getStyleClass().add("exitButton");
        if (SystemTrayHelper.isMac()) {
            button.getStyleClass().add("exitButtonMac");
        } else {
            button.getStyleClass().add("exitButtonWin");
        }
        button.setOnAction(evenCancel);

        if (SystemTrayHelper.isMac()) {
            HBox hBox = new HBox(10.0);
            hBox.getChildren().add(button);
            hBox.getChildren().add(label);
            barPane.setLeft(hBox);
        } else {
            barPane.setLeft(label);
            barPane.setRight(button);
        }
        return barPane;
    }

    /**
     * Like createTitleBar, but closing only hides the stage, with no theme style and no event-bus
     * unregistration. The button is wrapped in an HBox on both platforms, and the Mac box has no
     * spacing.
     */
    public static BorderPane createTitleBarWithCloseBox(Stage stage, String title) {
        BorderPane barPane = new BorderPane();
        barPane.getStyleClass().add("generalTitleBar");

        Label label = new Label(title.toUpperCase());
        label.getStyleClass().add("generalTitleBarText");

        Button button = new Button();
        button.getStyleClass().add("exitButton");
        if (SystemTrayHelper.isMac()) {
            button.getStyleClass().add("exitButtonMac");
        } else {
            button.getStyleClass().add("exitButtonWin");
        }

        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override public final void handle(ActionEvent event) {
                stage.hide();
            }
        });

        if (SystemTrayHelper.isMac()) {
            HBox hBox = new HBox();
            hBox.getChildren().add(button);
            hBox.getChildren().add(label);
            barPane.setLeft(hBox);
        } else {
            HBox hBox = new HBox();
            hBox.getChildren().add(button);
            barPane.setRight(hBox);
            barPane.setLeft(label);
        }
        return barPane;
    }

    /**
     * Each call appends both stylesheets and one more icon, so a root pane should go through this
     * once. colorpicker.css comes after frames.css and wins between rules of equal specificity.
     */
    public static void applyStylesheets(StackPane rootPane, Stage stage) {
        rootPane.getStylesheets().add("frames.css");
        rootPane.getStyleClass().add("baseStage");
        rootPane.getStylesheets().add("/resources/colorpicker.css");
        // add icon
        Image icon = ImageLoader.getInstance().getImage("androidicon.png");
        stage.getIcons().add(icon);
    }

    /**
     * Locks the bar to the given width and gives it a dark background. setStyle replaces any
     * inline style already on the bar.
     */
    public static void styleBottomBar(HBox bar, int width) {
        setPaneWidth(bar, width);
        bar.setPrefHeight(10);
        bar.setStyle("-fx-background-color: #333333;");
    }

    /**
     * Pinning min, pref and max to one value means layout can neither stretch nor shrink the
     * region: setWidth(r, 200) keeps it at 200 px whatever its parent does.
     */
    public static void setWidth(Region region, int width) {
        region.setPrefWidth(width);
        region.setMaxWidth(width);
        region.setMinWidth(width);
    }

    public static void setHeight(Region region, int height) {
        region.setPrefHeight(height);
        region.setMaxHeight(height);
        region.setMinHeight(height);
    }

    public static void setButtonSize(Button button, int width, int height) {
        button.setPrefWidth(width);
        button.setMaxWidth(width);
        button.setMinWidth(width);
        button.setPrefHeight(height);
        button.setMaxHeight(height);
        button.setMinHeight(height);
    }

    public static void setPaneWidth(Pane pane, int width) {
        pane.setPrefWidth(width);
        pane.setMaxWidth(width);
        pane.setMinWidth(width);
    }

    public static void setControlWidth(Control control, int width) {
        control.setPrefWidth(width);
        control.setMaxWidth(width);
        control.setMinWidth(width);
    }

    public static void setNodeWidth(Node node, int width) {
        // Node has no width setters; these calls only compute sizes
        node.prefWidth(width);
        node.maxWidth(width);
        node.minWidth(width);
    }

    public static void setPaneHeight(Pane pane, int height) {
        pane.setPrefHeight(height);
        pane.setMaxHeight(height);
        pane.setMinHeight(height);
    }

    public static void setControlHeight(Control control, int height) {
        control.setPrefHeight(height);
        control.setMaxHeight(height);
        control.setMinHeight(height);
    }

    public static void setNodeHeight(Node node, int height) {
        // Node has no height setters; these calls only compute sizes
        node.prefHeight(height);
        node.maxHeight(height);
        node.minHeight(height);
    }

    public static void setControlSize(Control control, int width, int height) {
        control.setPrefHeight(height);
        control.setMaxHeight(height);
        control.setMinHeight(height);
        control.setPrefWidth(width);
        control.setMaxWidth(width);
        control.setMinWidth(width);
    }

    /**
     * Takes doubles, unlike the int-based helpers, and fixes both dimensions the same way.
     */
    public static void setPaneSize(Pane pane, double width, double height) {
        pane.setPrefWidth(width);
        pane.setMaxWidth(width);
        pane.setMinWidth(width);
        pane.setPrefHeight(height);
        pane.setMaxHeight(height);
        pane.setMinHeight(height);
    }

    /**
     * Absent fields fall back to defaults: a fresh id from AppPaths.generateId, title
     * "Notification", message "-", level 0 and every flag false.
     */
    public static Notification fromJson(JSONObject obj) {
        Notification notice = new Notification();
        notice.setId(obj.optString("id", AppPaths.generateId()));
        notice.setTitle(obj.optString("title", "Notification"));
        notice.setMessage(obj.optString("msg", "-"));
        // A missing dateCreated reads as 0, the Unix epoch, so such a notice sorts as the oldest
        // of its level.
        Date d1 = new Date(obj.optLong("dateCreated"));
        notice.setDateCreated(d1);
        Date d2 = new Date(obj.optLong("dateLastUpdated"));
        notice.setLevel(obj.optInt("level", 0));
        notice.setPinnedToTop(obj.optBoolean("isPinnedToTop", false));
        notice.setRead(obj.optBoolean("isRead", false));
        notice.setPlugin(obj.optBoolean("isPlugin", false));
        notice.setPluginId(obj.optString("pluginId", ""));
        // Actions are parsed and appended in array order. getJSONArray throws JSONException if
        // "actions" is present but not an array.
        if (obj.has("actions")) {
            JSONArray array = obj.getJSONArray("actions");
            for (int i = 0; i < array.length(); i++) {
                NotificationAction action = NotificationAction.fromJson(array.getJSONObject(i));
                notice.addAction(action);
            }
        }

        return notice;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // org.json's put with a null value removes the key, so an unset id, title or message is
        // left out and comes back as the fromJson default.
        obj.put("id", id);
        obj.put("title", title);
        obj.put("msg", message);
        // Throws NullPointerException if dateCreated was never set.
        obj.put("dateCreated", dateCreated.getTime());
        obj.put("dateLastUpdated", dateCreated.getTime());
        obj.put("level", level);
        obj.put("isPinnedToTop", pinnedToTop);
        obj.put("isRead", read);
        obj.put("isPlugin", plugin);
        obj.put("pluginId", pluginId);
        JSONArray jsonArray = new JSONArray();
        for (NotificationAction action : actions) {
            JSONObject obj2 = action.toJson();
            jsonArray.put(obj2);
        }
        // The key is left out for an empty list, and fromJson treats a missing key as no actions,
        // so the round trip stays consistent.
        if (jsonArray.length() > 0) {
            obj.put("actions", jsonArray);
        }
        return obj;
    }

    /**
     * High importance before low importance
     */
    public int compareByPriority(Notification n2) {
        // The arguments are swapped so higher levels come first: this at level 2 against n2 at
        // level 1 gives compare(1, 2) = -1, which puts this ahead.
        final int compare = Integer.compare(n2.getLevel(), this.level);
        if (compare == 0) {
            // Dates are swapped the same way: if this is newer, n2's date is earlier, the result
            // is negative and this sorts first. Both dates must be non-null.
            return n2.getDateCreated().compareTo(this.dateCreated);
            // newest first
        }
        return compare;
    }

    public boolean hasActions() {
        if (this.actions.size() > 0) {
            return true;
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * pinnedToTop and plugin have setters but no getters here; toJson is the only reader of
     * either.
     */
    public void setPinnedToTop(boolean pinnedToTop) {
        this.pinnedToTop = pinnedToTop;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isUnread() {
        if (read == true) {
            return false;
        }

        return true;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getLevelColor() {
        return levelToColor(level);
    }

    /**
     * Static, so a colour can be picked for a level without an instance. Only 1 and 2 have their
     * own colours; 0, negatives and values above 2 all get the default blue.
     */
    public static String levelToColor(int level) {
        switch (level) {
            case 1:
                return "#f7b852"; // yellow/orange
            case 2:
                return "#FF0000"; // red
            default:
                return "#9ec0fe"; // blue
        }
    }

    public void addAction(NotificationAction action) {
        actions.add(action);
    }

    public ArrayList<NotificationAction> getActions() {
        return actions;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public void setPlugin(boolean plugin) {
        this.plugin = plugin;
    }
}
