/*
 * Holds an ordered list of keys plus a hold duration and replays them as one combination. On
 * Windows each key's code goes down through WindowsFuncJNI in list order and comes back up in
 * reverse order. On macOS the keys' mac codes are joined into one comma-separated string and
 * posted on the event bus. onPress and onRelease split the same Windows down and up halves, so a
 * held trigger keeps the keys down until it is released. toJson and fromJson persist the list as
 * AlertHelper strings together with the duration and enabled flag, and the row pane edits the same
 * list and duration in place, rebuilding itself after each change.
 */
package app.actions;

import app.WindowsFuncJNI;
import app.core.actions.Action;
import app.core.actions.base.ActionNodeBuilder;
import app.core.dialogs.AlertHelper;
import app.core.logging.Logger;
import app.core.model.ActionContext;
import app.core.view.RendererFactory;
import app.frames.Messages;
import app.plugins.input.events.RawKeyPressEvent;
import app.state.ColorUtil;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.KeyCodeTable;
import app.state.SystemTrayHelper;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action to simulate key-pressing actions in a low-level fashion.
 */
public final class LowLevelKeyPressAction extends Action
{
    /**
     * Public set filled once by the static block below; this class only fills it and never reads
     * it.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    /**
     * Keys in press order; the same list is used for pressing, persisting, display and editing, so
     * changes made by the row pane take effect at the next run.
     */
    private ArrayList<AlertHelper> actions;
    /**
     * Milliseconds the Windows path waits between the press and release halves, and the duration
     * sent with the macOS event; zero or less skips the wait.
     */
    private int duration = 100;

    static
    {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(2);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public LowLevelKeyPressAction()
    {
        // Marks the action kind and starts it outside edit mode; the key list starts empty, so
        // isReady is false until a key is added.
        setAttribute("link_ref", "low_level_key_press");
        setAttribute("kIsEdit", Boolean.FALSE);
        this.actions = new ArrayList<>();
    }

    /**
     * On Windows presses all keys down in order, waits for the duration and
     * releases them in reverse order. On macOS a key press event is posted instead.
     */
    @Override
    public final void execute(ActionContext actionContext)
    {
        // Only Windows and macOS are handled; on any other system execute does nothing.
        if (SystemTrayHelper.isWindows())
        {
            for (int i = 0; i < this.actions.size(); i++)
            {
                // The byte code is masked with 0xFF so it reaches the native call as 0 to 255; a
                // byte of -96, for example, becomes 160 and not a negative int.
                byte id = this.actions.get(i).getCode();
                int timeInMS = this.actions.get(i).getFlags();

                new WindowsFuncJNI().doRawKeyPressDownV2(id & 0xFF, timeInMS);
            }

            // Keys stay down for the duration before release; with [Ctrl, Shift, A] and 100 the
            // order is Ctrl, Shift, A down, a 100 ms wait, then A, Shift, Ctrl up.
            if (this.duration > 0)
            {
                DesktopUtils.sleep(duration);
            }

            // Releasing in reverse order lets modifier keys pressed first stay down until the last
            // key is up.
            for (int i = this.actions.size() - 1; i >= 0; i--)
            {
                byte id = this.actions.get(i).getCode();
                int timeInMS = this.actions.get(i).getFlags();

                new WindowsFuncJNI().doRawKeyPressUpV2(id & 0xFF, timeInMS);
            }
        }
        else if (SystemTrayHelper.isMac())
        {
            // Collects each key's mac code followed by a comma, giving for example "a,b," before
            // trimming.
            String mac_actions = "";

            for (int i = 0; i < actions.size(); i++)
            {
                Logger.getInstance().info("Actions", actions.get(i).toString());
                mac_actions += actions.get(i).getMacCode() + ",";
            }

            // Drops the trailing comma so the posted string holds the codes separated by commas
            // only.
            mac_actions = mac_actions.substring(0, mac_actions.length() - 1);

            // The handler on the bus receives both the joined codes and the duration; no native
            // call is made here.
            EventBusHolder.getBus().post(new RawKeyPressEvent(mac_actions, duration));
        }
    }

    @Override
    public final void onPress()
    {
        // The if governs only the for loop, so super.onPress runs on every platform while keys go
        // down only on Windows.
        if (SystemTrayHelper.isWindows())
        for (int i = 0; i < this.actions.size(); i++)
        {
            byte id = this.actions.get(i).getCode();
            int timeInMS = this.actions.get(i).getFlags();

            new WindowsFuncJNI().doRawKeyPressDownV2(id & 0xFF, timeInMS);
        }

        super.onPress();
    }

    @Override
    public final void onRelease()
    {
        // Mirrors onPress: keys go up in reverse order on Windows only, and super.onRelease always
        // runs.
        if (SystemTrayHelper.isWindows())
        for (int i = this.actions.size() - 1; i >= 0; i-- )
        {
            byte id = this.actions.get(i).getCode();
            int timeInMS = this.actions.get(i).getFlags();

            new WindowsFuncJNI().doRawKeyPressUpV2(id & 0xFF, timeInMS);
        }

        super.onRelease();
    }

    /**
     * Appends to the end of the list, so the new key is pressed last and released first.
     */
    public final void addAction(AlertHelper action)
    {
        this.actions.add(action);
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public final String toJsonString()
    {
        return toJson().toString();
    }

    @Override
    public final JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        // The key list is written as each AlertHelper's toString, which fromJson turns back into
        // keys through AlertHelper.fromString, so the two must stay matched.
        json.put("KEY_TYPE", "KEY_PRESS_ACTION_V2");
        json.put("kIEn", isEnabled());

        ArrayList<String> keyCodeNames = new ArrayList<>();

        for (AlertHelper key : actions)
        {
            keyCodeNames.add(key.toString());
        }

        json.put("KEY_KEYCODES", keyCodeNames);
        json.put("KEY_DURATION", duration);

        return json;
    }

    @Override
    public final void fromJson(String s)
    {
        // Clearing first makes loading replace the keys rather than add to them.
        this.actions.clear();

        JSONObject object;
        object = new JSONObject(s);

        if (object.has("KEY_KEYCODES"))
        {
            JSONArray arr;
            arr = object.getJSONArray("KEY_KEYCODES");

            for (int i = 0; i < arr.length(); i++ )
            {
                // Load keys from the "KEY_KEYCODES" string list
                this.actions.add(AlertHelper.fromString(arr.getString(i)));
            }
        }

        if (object.has("KEY_DURATION"))
        {
            // A missing KEY_DURATION leaves the current duration in place rather than resetting
            // it.
            this.duration = object.getInt("KEY_DURATION");
        }

        if (object.has("kIEn"))
        {
            // The has check guards against a missing key; the optBoolean default of true applies
            // only when kIEn is present but not a boolean.
            setEnabled(object.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getDisplayText()
    {
        return "[" + getTypeName() + "] " + getDetails();
    }

    @Override
    public final String getTypeName()
    {
        return "Low-level Key Press";
    }

    @Override
    public final String getDetails()
    {
        // Builds " + A + B" for keys A and B; the check below strips the leading " + " to give "A
        // + B", and an empty list returns "".
        String keyPressList = "";

        for (AlertHelper key : this.actions)
        {
            keyPressList += " + " + key.getName();
        }

        if (keyPressList.length() > 2)
        {
            keyPressList = keyPressList.substring(3);
        }

        return keyPressList;
    }

    @Override
    public final Color getBackgroundColor()
    {
        return RendererFactory.ColorLookup.getBackgroundColor(4);
    }

    @Override
    public final Color getTextColor()
    {
        return RendererFactory.ColorLookup.getTextColor(4);
    }

    public final ArrayList<AlertHelper> getActions()
    {
        return actions;
    }

    public final void setActions(ArrayList<AlertHelper> actions)
    {
        this.actions = actions;
    }

    public final int getDuration()
    {
        return duration;
    }

    public final void setDuration(int duration)
    {
        this.duration = duration;
    }

    @Override
    public final boolean canHold()
    {
        return true;
    }

    /**
     * Indicates whether this action is ready to be executed.
     *
     * @return {@code false} if no keys are set, otherwise the result of the base check
     */
    @Override
    public final boolean isReady()
    {
        // An action with no keys reports not ready, whatever the base class would say.
        if (this.actions == null)
        {
            return false;
        }

        if (this.actions.size() == 0)
        {
            return false;
        }

        return super.isReady();
    }

    /**
     * Creates a pane showing the held key combination.
     *
     * @return pane for this action type
     */
    @Override
    public final Pane createHoldPane()
    {
        LowLevelKeyPressAction element = this;

        String cssKeyPressBackgColor = ColorUtil.toHex(RendererFactory.ColorLookup.getBackgroundColor(4));

        // Two joined segments: a label with its left corners rounded and a key box with its right
        // corners rounded, both in the colour of index 4.
        HBox controlCombination = new HBox(0);
        Label onLabel = new Label(Messages.getString("KeyPressActionV2.hold_prefix"));
        onLabel.setStyle("-fx-background-color: " + cssKeyPressBackgColor + ";" + "-fx-background-radius: 10 0 0 10;" + " -fx-pref-height: 44px;" + "-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
        controlCombination.getChildren().add(onLabel);

        HBox keysCombination = new HBox();
        keysCombination.setStyle("-fx-background-color: " + cssKeyPressBackgColor + ";" + "-fx-background-radius: 0 10 10 0;" + "-fx-pref-height: 44px;" + "-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");

        boolean isFirst = true;

        for (AlertHelper keyPress : element.actions)
        {
            if (!isFirst)
            {
                Label plusLabel = new Label("+");
                plusLabel.getStyleClass().add("KeyPressPlus");
                keysCombination.getChildren().add(plusLabel);
                // The plus label gets a larger top margin than the key buttons, which moves it
                // down relative to them.
                HBox.setMargin(plusLabel, new Insets(11, 0, 0, 0));
            }
            else
            {
                isFirst = false;
            }

            // "French " and "German " are removed from the shown name only; the stored key keeps
            // its full name.
            Button keyButton = new Button(keyPress.getName().replace("French ", "").replace("German ", ""));
            keyButton.getStyleClass().add("KeyboardButton");
            keysCombination.getChildren().add(keyButton);
            HBox.setMargin(keyButton, new Insets(4, 0, 0, 0));
        }

        controlCombination.getChildren().add(keysCombination);

        return controlCombination;
    }

    @Override
    public final Node createNode()
    {
        return new ActionNodeBuilder(this).addTitle().addDetails().build();
    }

    /**
     * The top and bottom padding become the vertical margins of both segments; the key box is
     * filled by showKeys, which also allows editing.
     */
    @Override
    public final Pane createRowPane(int paddingLeft, int paddingTop, int paddingBottom, int paddingRight, int slotSize)
    {
        LowLevelKeyPressAction element = this;

        String keyPressBackgColor = ColorUtil.toHex(RendererFactory.ColorLookup.getBackgroundColor(4));

        HBox controlCombination = new HBox(0);
        Label onLabel = new Label("Low-level Key Press");
        onLabel.setStyle("-fx-background-color: " + keyPressBackgColor + ";" + "-fx-background-radius: 10 0 0 10;" + " -fx-pref-height: 44px;" + "-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
        controlCombination.getChildren().add(onLabel);

        HBox keysCombination = new HBox();
        keysCombination.setStyle("-fx-background-color: " + keyPressBackgColor + ";" + "-fx-background-radius: 0 10 10 0;" + "-fx-pref-height: 44px;" + "-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");

        element.showKeys(keysCombination);

        controlCombination.getChildren().add(keysCombination);

        // The margins are set after both segments are added, so the two halves line up at the same
        // height.
        HBox.setMargin(onLabel, new Insets(paddingTop, 0, paddingBottom, 0));
        HBox.setMargin(keysCombination, new Insets(paddingTop, 0, paddingBottom, 0));

        return controlCombination;
    }

    /**
     * Fills the box with the keys, each removed by a click, a list to add a key and the duration field.
     */
    private void showKeys(HBox keysCombination)
    {
        // Clearing first lets showKeys be called again after each edit without duplicating nodes.
        keysCombination.getChildren().clear();

        boolean isFirst = true;

        for (AlertHelper keyPress : this.actions)
        {
            if (!isFirst)
            {
                Label plusLabel = new Label("+");
                plusLabel.getStyleClass().add("KeyPressPlus");
                keysCombination.getChildren().add(plusLabel);
                HBox.setMargin(plusLabel, new Insets(11, 0, 0, 0));
            }
            else
            {
                isFirst = false;
            }

            Button keyButton = new Button(keyPress.getName().replace("French ", "").replace("German ", ""));
            keyButton.getStyleClass().add("KeyboardButton");
            // Clicking a key removes that entry from the list and redraws the box, so the removal
            // applies to the next run and the next save.
            keyButton.setOnAction(e -> {
                this.actions.remove(keyPress);
                showKeys(keysCombination);
            });
            keysCombination.getChildren().add(keyButton);
            HBox.setMargin(keyButton, new Insets(4, 0, 4, 0));
        }

        // Offers the keys returned for layout 0; the converter shows each key by name and an empty
        // string for no selection.
        ComboBox<AlertHelper> keyPicker = new ComboBox<>(FXCollections.observableArrayList(KeyCodeTable.getKeysForLayout(0)));
        keyPicker.setPromptText("+");
        keyPicker.setConverter(new StringConverter<AlertHelper>()
        {
            @Override
            public String toString(AlertHelper key)
            {
                return key == null ? "" : key.getName();
            }

            @Override
            public AlertHelper fromString(String name)
            {
                return null;
            }
        });
        // A key is added only when the popup closes with a selection; the redraw replaces this
        // picker with a new empty one, so each pick adds once.
        keyPicker.setOnHidden(e -> {
            if (keyPicker.getValue() != null)
            {
                this.actions.add(keyPicker.getValue());
                showKeys(keysCombination);
            }
        });

        Label forLabel = new Label(Messages.getString("MouseClickAction.label_for"));
        TextField durationField = new TextField(String.valueOf(this.duration));
        durationField.setPrefColumnCount(4);
        // Every edit is parsed after trimming; "250 " sets 250, while text such as "25a" throws
        // NumberFormatException and leaves the last valid duration in place.
        durationField.textProperty().addListener((o, old, value) -> {
            try
            {
                this.duration = Integer.parseInt(value.trim());
            }
            catch (NumberFormatException ignored)
            {
            }
        });
        Label msLabel = new Label(Messages.getString("MouseClickAction.label_milliseconds"));

        keysCombination.getChildren().addAll(keyPicker, forLabel, durationField, msLabel);
        // The picker, labels and field share a margin of 9 above and below and 10 on the left.
        for (Node node : new Node[] {keyPicker, forLabel, durationField, msLabel})
        {
            HBox.setMargin(node, new Insets(9, 0, 9, 10));
        }
        forLabel.setStyle("-fx-text-fill: #ffffff;");
        msLabel.setStyle("-fx-text-fill: #ffffff;");
    }
}
