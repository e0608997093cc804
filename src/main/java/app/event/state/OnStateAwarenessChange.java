/*
 * Defines a trigger action that fires when a state event for a chosen state id carries a value
 * matching a stored target; it also saves its settings as JSON and builds the JavaFX row used to
 * edit them. evaluate compares the event value with the state field, using compareMode for custom,
 * plugin and Windows audio states and the notEqual flag for every other state. createView picks
 * one of seven row layouts from the customState and pluginState flags and the shape of stateId.
 * Its combo boxes and text field write edits back into the fields that evaluate, toJson and
 * getTitle read. release detaches the text listener and drops most of the widget references that
 * createView stored.
 */
package app.event.state;

import app.obvitec.client.ObsSourceRegistry;
import app.core.actions.Action;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.states.StateRegistry;
import app.core.states.MuteState;
import app.core.editor.SizedContextMenu;
import app.lifecycle.AppLifecycle;
import app.frames.Messages;
import app.custom.state.GlobalStateRegistry;
import app.custom.state.dialog.PickerDialog;
import app.state.DesktopUtils;
import app.core.state.StateEvent;
import app.core.states.StateInfo;
import app.core.audio.AudioDevice;
import app.core.connection.ClientConnection;
import app.core.binding.Binding;
import app.core.view.RendererFactory;
import app.core.editor.DropdownField;
import app.core.audio.WindowsAudioState;
import app.base.MainStage;
import app.state.ColorUtil;
import app.custom.state.model.PickerResult;
import app.obvitec.client.SceneItem;

import java.awt.Color;
import java.awt.MouseInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.PatternSyntaxException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class OnStateAwarenessChange
extends Action {
    /**
     * Shared by every instance and filled once at class load with the integers 0, 1 and 3 by the
     * static block at the end of the class.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    /**
     * Target value that an event's value is compared against; plain text, or a number in string
     * form for the higher and lower compare modes.
     */
    private String state = "";
    /**
     * Id of the state this trigger listens to; evaluate matches it against the event id ignoring
     * case, and createView reads its prefixes and markers to choose a layout.
     */
    private String stateId = "";
    /**
     * Negation flag used only on the plain comparison path of evaluate and by the is/is not
     * combos; custom, plugin and audio states use compareMode instead.
     */
    private boolean notEqual = false;
    /**
     * Fallback name for getTitle when the registry has no entry for stateId; the default is
     * non-empty, so the last fallback in getTitle needs a null or empty value set through
     * setDescription.
     */
    private String description = "On state changes to";
    private boolean customState = false;
    private boolean pluginState = false;
    /**
     * Comparison code: 0 equals, 1 not equals, 2 higher, 3 lower, 4 contains, 5 does not contain,
     * 6 begins with, 7 ends with, 8 matches regex; getCompareLabel and parseCompareMode translate
     * between these codes and the localized labels.
     */
    private int compareMode = 0;
    /**
     * Devices for the currently selected audio direction, refilled by refreshDevices and emptied
     * by release.
     */
    ArrayList<AudioDevice> audioDevices = new ArrayList<>();
    ComboBox<String> stateCombo;
    ComboBox<String> compareCombo;
    ComboBox<String> negationCombo;
    ComboBox<String> sourceTypeCombo;
    DropdownField pluginSelector;
    private TextField valueField;
    private HBox container;
    private DropdownField customSelector = null;
    /**
     * Display name saved with the action and shown by the plugin selector when AppLifecycle
     * returns no name for stateId.
     */
    String cachedName = "";
    /**
     * Shared by all three value text fields: it copies the typed text into the state field and
     * resizes the field to fit, so edits take effect without a separate save step.
     */
    private ChangeListener<String> valueListener = (obs, oldValue, newValue) -> {
        String newState = newValue;
        if (!oldValue.equalsIgnoreCase(newState)) {
            this.state = newState;
            DesktopUtils.autoSize(this.valueField);
        }
    };

    // 1 when the event matches this trigger, 2 otherwise
    @Override
    public final int evaluate(Binding binding, Page callingPage, int globalIndex, int localIndex, ActionContext context, ClientConnection clientConnection) {
        // Returns 1 when the binding is a StateEvent for this state id whose value passes the
        // configured comparison, and 2 in every other case, including a non-StateEvent binding.
        StateEvent event;
        if (binding instanceof StateEvent && (event = (StateEvent)binding) != null) {
            String eventState;
            // The id check comes first, so an event for another state never reaches a comparison;
            // the match ignores case, so "Volume" and "volume" count as the same id.
            if (!this.stateId.equalsIgnoreCase(event.getStateId())) {
                return 2;
            }
            // Custom, plugin and Windows audio states use the nine compare modes; all other states
            // fall through to the equals/not-equals test based on notEqual below.
            if (this.customState || this.pluginState || this.isWindowsAudio()) {
                eventState = event.getValue();
                // Each case returns 1 only on a match and otherwise breaks to the shared return 2;
                // a compareMode outside 0 to 8 matches no case and also yields 2.
                switch (this.compareMode) {
                    case 0: {
                        // Equality ignores case, so a target of "on" matches an event value of
                        // "ON".
                        if (event == null || eventState == null || !eventState.equalsIgnoreCase(this.state)) break;
                        return 1;
                    }
                    case 1: {
                        if (event == null || eventState == null || eventState.equalsIgnoreCase(this.state)) break;
                        return 1;
                    }
                    // Numeric comparison: with state "50" an event value "72.5" parses to 72.5 >
                    // 50 and returns 1, while "50" itself returns 2 because the test is strictly
                    // greater.
                    case 2: {
                        double expected;
                        try {
                            // If either the stored target or the event value is not a number,
                            // parseDouble throws and the catch turns that into a no-match.
                            expected = Double.parseDouble(this.state);
                            double actual = Double.parseDouble(eventState);
                            if (!(actual > expected)) break;
                            return 1;
                        }
                        catch (NumberFormatException ignored) {
                            break;
                        }
                    }
                    // Mirror of case 2 with a strict less-than: state "50" and event "12" give 1,
                    // event "abc" gives 2 through the caught NumberFormatException.
                    case 3: {
                        try {
                            double expected = Double.parseDouble(this.state);
                            double actual = Double.parseDouble(eventState);
                            if (!(actual < expected)) break;
                            return 1;
                        }
                        catch (NumberFormatException ignored) {
                            break;
                        }
                    }
                    case 4: {
                        // Substring test, case-sensitive: target "vol" matches "volume" but not
                        // "Volume".
                        if (event == null || eventState == null || !eventState.contains(this.state)) break;
                        return 1;
                    }
                    case 5: {
                        // Negated substring test; a null event value still returns 2 rather than
                        // counting as "does not contain".
                        if (event == null || eventState == null || eventState.contains(this.state)) break;
                        return 1;
                    }
                    case 6: {
                        // Prefix test, case-sensitive; an empty target matches every non-null
                        // value.
                        if (event == null || eventState == null || !eventState.startsWith(this.state)) break;
                        return 1;
                    }
                    case 7: {
                        // Suffix test, case-sensitive; for example target ".wav" matches
                        // "intro.wav".
                        if (event == null || eventState == null || !eventState.endsWith(this.state)) break;
                        return 1;
                    }
                    case 8: {
                        try {
                            // String.matches needs the whole value to match: pattern "vol.*"
                            // matches "volume" but not "my volume"; an invalid pattern such as "("
                            // throws PatternSyntaxException and is treated as no match.
                            if (event == null || eventState == null || !eventState.matches(this.state)) break;
                            return 1;
                        }
                        catch (PatternSyntaxException ignored) {
                            break;
                        }
                    }
                }
                return 2;
            }
            eventState = event.getValue();
            // Plain path for the remaining states: with notEqual set, any non-null value that
            // differs from the target fires.
            if (this.notEqual) {
                if (event != null && event.getValue() != null && !eventState.equals(this.state)) {
                    return 1;
                }
                return 2;
            }
            // Without negation the value must equal the target ignoring case; a null value never
            // fires.
            if (event != null && event.getValue() != null && eventState.equalsIgnoreCase(this.state)) {
                return 1;
            }
            return 2;
        }
        return 2;
    }

    @Override
    public final String getType() {
        // Type tag that toJson also writes under KEY_TYPE; the two must stay identical.
        return "ON_STATE_AWARENESS_CHANGE";
    }

    @Override
    public final String toJsonString() {
        return this.toJson().toString();
    }

    @Override
    public final JSONObject toJson() {
        // Writes every persisted field; the custom, plugin and compare settings use the short keys
        // kICustom, kPSC and kCSC, which fromJson must read back under the same names.
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", "ON_STATE_AWARENESS_CHANGE");
        json.put("KEY_STATE", this.state);
        json.put("KEY_IS_NOT_EQUAL", this.notEqual);
        json.put("KEY_STATE_ID", this.stateId);
        json.put("KEY_STATE_CACHED_NAME", this.cachedName);
        json.put("KEY_STATE_DESCRIPTION", this.description);
        json.put("kICustom", this.customState);
        json.put("kPSC", this.pluginState);
        json.put("kCSC", this.compareMode);
        return json;
    }

    @Override
    public final void fromJson(String value) {
        // Each field is overwritten only when its key is present, so missing keys keep the current
        // values, such as the defaults of a fresh instance; a key holding the wrong type makes
        // org.json throw a JSONException.
        JSONObject obj = new JSONObject(value);
        if (obj.has("KEY_STATE")) {
            this.state = obj.getString("KEY_STATE");
        }
        if (obj.has("KEY_STATE_ID")) {
            this.stateId = obj.getString("KEY_STATE_ID");
        }
        if (obj.has("KEY_STATE_CACHED_NAME")) {
            this.cachedName = obj.getString("KEY_STATE_CACHED_NAME");
        }
        if (obj.has("KEY_IS_NOT_EQUAL")) {
            this.notEqual = obj.getBoolean("KEY_IS_NOT_EQUAL");
        }
        if (obj.has("KEY_STATE_DESCRIPTION")) {
            this.description = obj.getString("KEY_STATE_DESCRIPTION");
        }
        if (obj.has("kICustom")) {
            this.customState = obj.getBoolean("kICustom");
        }
        if (obj.has("kPSC")) {
            this.pluginState = obj.getBoolean("kPSC");
        }
        if (obj.has("kCSC")) {
            // Stored as an int; fromJson does not check the range, and evaluate treats an unknown
            // code as never matching.
            this.compareMode = obj.getInt("kCSC");
        }
    }

    @Override
    public final String getDescription() {
        // Combines the title and the state text, for example "[When Volume is higher than '50']
        // 50", where the middle words come from the localized compare label.
        return "[" + this.getTitle() + "] " + this.getStateText();
    }

    @Override
    public final String getTitle() {
        // Prefers the registry's name for the state, then the stored description, then a fixed
        // text; the first two include the compare label and the quoted target.
        StateInfo info = StateRegistry.getInstance().find(this.stateId);
        if (info != null) {
            return "When " + info.getDefinition().name + " " + this.getCompareLabel() + " '" + this.state + "'";
        }
        if (this.description != null && !this.description.isEmpty()) {
            return "When " + this.description + " " + this.getCompareLabel() + " '" + this.state + "'";
        }
        return "On state changes to";
    }

    @Override
    public final String getStateText() {
        if (this.notEqual) {
            // Only the notEqual flag is shown here; compareMode appears through getTitle instead.
            return "IS NOT " + this.state;
        }
        return this.state;
    }

    @Override
    public final Color getBackgroundColor() {
        return RendererFactory.ColorLookup.primary(0);
    }

    @Override
    public final Color getTextColor() {
        return RendererFactory.ColorLookup.secondary(0);
    }

    @Override
    public final boolean isHidden() {
        return false;
    }

    @Override
    public final boolean isTrigger() {
        return true;
    }

    public final String getState() {
        return this.state;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final boolean isNotEqual() {
        return this.notEqual;
    }

    public final void setNotEqual(boolean notEqual) {
        this.notEqual = notEqual;
    }

    public final String getStateId() {
        return this.stateId;
    }

    public final void setStateId(String stateId) {
        this.stateId = stateId;
    }

    @Override
    public final void onLoad(ActionContext executionContext) {
    }

    @Override
    public final void release() {
        // Drops the device list and detaches the value listener before clearing the reference, so
        // the old field no longer writes into this action's state after release.
        this.audioDevices.clear();
        if (this.valueField != null) {
            this.valueField.textProperty().removeListener(this.valueListener);
        }
        this.valueField = null;
        if (this.stateCombo != null) {
            // The item list is cleared before the reference is dropped; the other combos are only
            // set to null.
            this.stateCombo.getItems().clear();
            this.stateCombo = null;
        }
        this.compareCombo = null;
        this.negationCombo = null;
        this.sourceTypeCombo = null;
        if (this.container != null) {
            // Removing the container's children detaches the row contents before the container
            // reference is cleared.
            this.container.getChildren().clear();
            this.container = null;
        }
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final boolean isCustomState() {
        return this.customState;
    }

    public final boolean isPluginState() {
        return this.pluginState;
    }

    public final boolean isWindowsAudio() {
        // True when stateId holds either per-device audio prefix or either main-volume marker; for
        // example "(Windows Audio Source IN) - Mic" and "MainAudioOutVolume" both qualify.
        return this.stateId.contains("(Windows Audio Source OUT) - ") || this.stateId.contains("(Windows Audio Source IN) - ") || this.stateId.contains("MainAudioInVolume") || this.stateId.contains("MainAudioOutVolume");
    }

    public final int getCompareMode() {
        return this.compareMode;
    }

    public final void setCompareMode(int compareMode) {
        this.compareMode = compareMode;
    }

    protected static int parseCompareMode(String label) {
        // Inverse of getCompareLabel: each localized label is compared ignoring case, and any
        // label that matches none of the eight, including the equals label, maps to 0.
        if (label.equalsIgnoreCase(Messages.get("LogicEventCustomStateAction.compare_option_not_equals"))) {
            return 1;
        }
        if (label.equalsIgnoreCase(Messages.get("LogicEventCustomStateAction.compare_option_lower"))) {
            return 3;
        }
        if (label.equalsIgnoreCase(Messages.get("LogicEventCustomStateAction.compare_option_higher"))) {
            return 2;
        }
        if (label.equalsIgnoreCase(Messages.get("Compare.contains"))) {
            return 4;
        }
        if (label.equalsIgnoreCase(Messages.get("Compare.does_not_contain"))) {
            return 5;
        }
        if (label.equalsIgnoreCase(Messages.get("Compare.begins_with"))) {
            return 6;
        }
        if (label.equalsIgnoreCase(Messages.get("Compare.ends_with"))) {
            return 7;
        }
        if (label.equalsIgnoreCase(Messages.get("Compare.matches_regex"))) {
            return 8;
        }
        return 0;
    }

    private String getCompareLabel() {
        // Modes without their own case, 0 and any unknown value, fall through to the equals label
        // after the switch.
        switch (this.compareMode) {
            case 1: {
                return Messages.get("LogicEventCustomStateAction.compare_option_not_equals");
            }
            case 3: {
                return Messages.get("LogicEventCustomStateAction.compare_option_lower");
            }
            case 2: {
                return Messages.get("LogicEventCustomStateAction.compare_option_higher");
            }
            case 4: {
                return Messages.get("Compare.contains");
            }
            case 5: {
                return Messages.get("Compare.does_not_contain");
            }
            case 6: {
                return Messages.get("Compare.begins_with");
            }
            case 7: {
                return Messages.get("Compare.ends_with");
            }
            case 8: {
                return Messages.get("Compare.matches_regex");
            }
        }
        return Messages.get("LogicEventCustomStateAction.compare_option_equals");
    }

    @Override
    public final Pane createView(int itemHeight, int preGap, int postGap, int fontSize, int spacing) {
        // customState is checked before every id-based layout, so a custom state always gets the
        // picker row whatever its id looks like; pluginState is checked second for the same
        // reason.
        if (this.customState) {
            String bgColor = ColorUtil.toHex(RendererFactory.ColorLookup.primary(0));
            String inputColor = ColorUtil.toHex(RendererFactory.ColorLookup.secondary(0));
            String bgStyle = "-fx-background-color: " + bgColor;
            String inputStyle = "-fx-background-color: " + inputColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;";
            HBox hbox = new HBox(0.0);
            String label = Messages.get("LogicEventCustomStateAction.id_prefix");
            Label idLabel = new Label(label);
            idLabel.setStyle(bgStyle + ";-fx-background-radius: 10 0 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(idLabel);
            StackPane idPickerPane = new StackPane();
            idPickerPane.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            // Clicking the selector opens a picker dialog; choosing a state stores its id, shows
            // its name, and calls onLoad with the inherited context, which does nothing in this
            // class.
            this.customSelector = new DropdownField(field -> {
                PickerDialog dialog = new PickerDialog(400, 400, ColorUtil.toHex(RendererFactory.ColorLookup.primary(0)), ColorUtil.toHex(RendererFactory.ColorLookup.secondary(0)), false, (PickerResult result) -> {
                    String name = result.getState().getName();
                    String id = result.getState().getId();
                    this.stateId = id;
                    this.customSelector.setText(name);
                    this.onLoad(this.context);
                });
                // The 400-pixel dialog is positioned relative to the selector and owned by the
                // main stage before it is shown.
                DesktopUtils.position(dialog, 400, this.customSelector);
                dialog.initOwner(MainStage.instance);
                dialog.show();
            });
            this.customSelector.setColors(inputColor, bgColor);
            // The selector starts with the name that GlobalStateRegistry gives for the current
            // stateId.
            this.customSelector.setText(GlobalStateRegistry.getInstance().getName(this.stateId));
            // Width is applied on a later FX pass, queued with runLater, so it runs after
            // createView has returned the row.
            Platform.runLater(() -> this.customSelector.applyWidth());
            idPickerPane.getChildren().add(this.customSelector);
            hbox.getChildren().add(idPickerPane);
            StackPane comparePanel = new StackPane();
            comparePanel.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            this.compareCombo = new ComboBox<>();
            this.compareCombo.setStyle(inputStyle);
            this.compareCombo.setCellFactory(view -> new CustomCompareCell(this, inputColor));
            this.compareCombo.setOnAction(new CustomCompareHandler(this));
            // The custom row offers only the first four modes (equals, higher, lower, not equals);
            // the plugin row below offers all nine.
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_equals"));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_higher"));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_lower"));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_not_equals"));
            // The combo is preselected from compareMode so a loaded action shows its saved
            // comparison.
            this.compareCombo.setValue(this.getCompareLabel());
            comparePanel.getChildren().add(this.compareCombo);
            hbox.getChildren().add(comparePanel);
            StackPane valuePanel = new StackPane();
            valuePanel.setStyle(bgStyle + ";-fx-pref-height: 36px;" + "-fx-background-radius: 0 10 0 0;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
            this.valueField = new TextField();
            this.valueField.setStyle(inputStyle);
            // The listener is attached before setText, so filling in the saved target already runs
            // the listener, which resizes the field.
            this.valueField.textProperty().addListener(this.valueListener);
            this.valueField.setText(this.state);
            // The resize is queued again with runLater so it runs after the field has been added
            // to its panel.
            Platform.runLater(() -> DesktopUtils.autoSize(this.valueField));
            valuePanel.getChildren().add(this.valueField);
            hbox.getChildren().add(valuePanel);
            HBox.setMargin(idLabel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(idPickerPane, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(valuePanel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(comparePanel, new Insets(preGap, 0.0, postGap, 0.0));
            return hbox;
        }
        if (this.pluginState) {
            String bgColor = ColorUtil.toHex(RendererFactory.ColorLookup.primary(0));
            String inputColor = ColorUtil.toHex(RendererFactory.ColorLookup.secondary(0));
            String bgStyle = "-fx-background-color: " + bgColor;
            String inputStyle = "-fx-background-color: " + inputColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;";
            HBox hbox = new HBox(0.0);
            String label = Messages.get("LogicEventPluginStateAction.id_prefix");
            Label idLabel = new Label(label);
            idLabel.setStyle(bgStyle + ";-fx-background-radius: 10 0 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(idLabel);
            StackPane idPickerPane = new StackPane();
            idPickerPane.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            // The plugin selector opens a context menu of items built by AppLifecycle; the chosen
            // item is reported to a PluginStatePickedCallback that is given this action.
            this.pluginSelector = new DropdownField(field -> {
                SizedContextMenu ctxMenu = new SizedContextMenu();
                // Caps the menu at 500 pixels in height.
                ctxMenu.setMaxHeight(500.0);
                ctxMenu.getItems().addAll(AppLifecycle.getInstance().createMenuItems(new PluginStatePickedCallback(this)));
                // The menu is placed at the mouse pointer, shifted left by the selector's text
                // field width, in the selector's window.
                ctxMenu.show(this.pluginSelector.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x - this.pluginSelector.getTextField().getWidth(), MouseInfo.getPointerInfo().getLocation().y);
            });
            this.pluginSelector.setColors(inputColor, bgColor);
            String name = AppLifecycle.getInstance().getName(this.stateId);
            // Falls back to the saved cachedName when AppLifecycle has no name, or only a blank
            // one, for stateId.
            if (name == null || name.isBlank()) {
                name = this.cachedName;
            }
            this.pluginSelector.setText(name);
            this.pluginSelector.applyWidth();
            idPickerPane.getChildren().add(this.pluginSelector);
            hbox.getChildren().add(idPickerPane);
            StackPane comparePanel = new StackPane();
            comparePanel.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            this.compareCombo = new ComboBox<>();
            this.compareCombo.setStyle(inputStyle);
            this.compareCombo.setCellFactory(view -> new PluginCompareCell(this, inputColor));
            this.compareCombo.setOnAction(new PluginCompareHandler(this));
            // All nine compare labels are listed in code order 0, 2, 3, 1, 4, 5, 6, 7, 8; the
            // combo handler maps a chosen label back to a code through the labels, not the list
            // position.
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_equals"));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_higher"));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_lower"));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_not_equals"));
            this.compareCombo.getItems().add(Messages.get("Compare.contains"));
            this.compareCombo.getItems().add(Messages.get("Compare.does_not_contain"));
            this.compareCombo.getItems().add(Messages.get("Compare.begins_with"));
            this.compareCombo.getItems().add(Messages.get("Compare.ends_with"));
            this.compareCombo.getItems().add(Messages.get("Compare.matches_regex"));
            this.compareCombo.setValue(this.getCompareLabel());
            comparePanel.getChildren().add(this.compareCombo);
            hbox.getChildren().add(comparePanel);
            StackPane valuePanel = new StackPane();
            valuePanel.setStyle(bgStyle + ";-fx-pref-height: 36px;" + "-fx-background-radius: 0 10 0 0;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
            this.valueField = new TextField();
            this.valueField.setStyle(inputStyle);
            this.valueField.textProperty().addListener(this.valueListener);
            this.valueField.setText(this.state);
            Platform.runLater(() -> DesktopUtils.autoSize(this.valueField));
            valuePanel.getChildren().add(this.valueField);
            hbox.getChildren().add(valuePanel);
            HBox.setMargin(idLabel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(idPickerPane, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(valuePanel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(comparePanel, new Insets(preGap, 0.0, postGap, 0.0));
            return hbox;
        }
        // Toggle mute states get an is/is not selector plus a fixed list of values; this layout
        // edits notEqual and state, not compareMode.
        if (this.stateId.equalsIgnoreCase(MuteState.TOGGLE_STATE.id) || this.stateId.equalsIgnoreCase(MuteState.SECOND_TOGGLE_STATE.id)) {
            String bgColor = ColorUtil.toHex(RendererFactory.ColorLookup.primary(0));
            String inputColor = ColorUtil.toHex(RendererFactory.ColorLookup.secondary(0));
            String bgStyle = "-fx-background-color: " + bgColor;
            String inputStyle = "-fx-background-color: " + inputColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;";
            HBox hbox = new HBox(0.0);
            String label = this.getPrefixText();
            Label prefixLabel = new Label(label);
            prefixLabel.setStyle(bgStyle + ";-fx-background-radius: 10 0 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(prefixLabel);
            StackPane sourcePanel = new StackPane();
            sourcePanel.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
            this.negationCombo = new ComboBox<>();
            this.negationCombo.setStyle(inputStyle);
            this.negationCombo.setCellFactory(view -> new MuteNegationCell(this, inputColor));
            this.negationCombo.setOnAction(new MuteNegationHandler(this));
            // The value is set before the items are added; "is" or "is not" reflects the saved
            // notEqual flag.
            this.negationCombo.setValue(this.notEqual ? "is not" : "is");
            this.negationCombo.getItems().clear();
            this.negationCombo.getItems().add("is");
            this.negationCombo.getItems().add("is not");
            sourcePanel.getChildren().add(this.negationCombo);
            hbox.getChildren().add(sourcePanel);
            StackPane statePanel = new StackPane();
            statePanel.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;" + "-fx-text-fill: #ffffff;");
            this.stateCombo = new ComboBox<>();
            this.stateCombo.setStyle(inputStyle);
            this.stateCombo.setCellFactory(view -> new MuteStateCell(this, inputColor));
            this.stateCombo.setOnAction(new MuteStateHandler(this));
            // The saved target is shown first, then fillStateItems adds the allowed values for
            // this toggle state.
            this.stateCombo.setValue(this.state);
            this.fillStateItems();
            statePanel.getChildren().add(this.stateCombo);
            hbox.getChildren().add(statePanel);
            HBox.setMargin(prefixLabel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(statePanel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(sourcePanel, new Insets(preGap, 0.0, postGap, 0.0));
            return hbox;
        }
        // Windows audio states get a direction selector, a device selector, a compare combo and a
        // free value field, all feeding stateId, compareMode and state.
        if (this.isWindowsAudio()) {
            String bgColor = ColorUtil.toHex(RendererFactory.ColorLookup.primary(0));
            String inputColor = ColorUtil.toHex(RendererFactory.ColorLookup.secondary(0));
            String bgStyle = "-fx-background-color: " + bgColor;
            String inputStyle = "-fx-background-color: " + inputColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;";
            HBox hbox = new HBox(0.0);
            String label = Messages.get("LogicEventWindowsSourceVolumeAction.id_prefix");
            Label prefixLabel = new Label(label);
            prefixLabel.setStyle(bgStyle + ";-fx-background-radius: 10 0 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(prefixLabel);
            ArrayList<String> items = new ArrayList<String>();
            items.add(Messages.get("WindowsAudio.source_type_output"));
            items.add(Messages.get("WindowsAudio.source_type_input"));
            StackPane sourcePanel = new StackPane();
            sourcePanel.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            this.sourceTypeCombo = new ComboBox<>();
            this.sourceTypeCombo.setStyle(inputStyle);
            this.sourceTypeCombo.setCellFactory(view -> new AudioSourceTypeCell(this, inputColor));
            this.sourceTypeCombo.setOnAction(new AudioSourceTypeHandler(this));
            this.sourceTypeCombo.getItems().addAll(items);
            // The direction is read back from the stateId prefix or main-volume marker, so a saved
            // input device reopens with the input choice selected.
            if (this.stateId.contains("(Windows Audio Source IN) - ") || this.stateId.contains("MainAudioInVolume")) {
                this.sourceTypeCombo.setValue(Messages.get("WindowsAudio.source_type_input"));
            } else if (this.stateId.contains("(Windows Audio Source OUT) - ") || this.stateId.contains("MainAudioOutVolume")) {
                this.sourceTypeCombo.setValue(Messages.get("WindowsAudio.source_type_output"));
            }
            sourcePanel.getChildren().add(this.sourceTypeCombo);
            hbox.getChildren().add(sourcePanel);
            StackPane statePanel = new StackPane();
            statePanel.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            this.stateCombo = new ComboBox<>();
            this.stateCombo.setStyle(inputStyle);
            this.stateCombo.setCellFactory(view -> new AudioDeviceCell(this, inputColor));
            this.stateCombo.setOnAction(new AudioDeviceHandler(this));
            // Runs after the direction value is set because refreshDevices reads sourceTypeCombo
            // to decide between input and output devices.
            this.refreshDevices();
            // Main volumes show their localized label; otherwise both device prefixes are removed,
            // so "(Windows Audio Source IN) - Mic" shows "Mic".
            this.stateCombo.setValue(this.stateId.equalsIgnoreCase("MainAudioInVolume") ? Messages.get("AudioStates.Main_audio_input_volume") : (this.stateId.equalsIgnoreCase("MainAudioOutVolume") ? Messages.get("AudioStates.Main_audio_output_volume") : this.stateId.replace("(Windows Audio Source IN) - ", "").replace("(Windows Audio Source OUT) - ", "")));
            statePanel.getChildren().add(this.stateCombo);
            hbox.getChildren().add(statePanel);
            StackPane comparePanel = new StackPane();
            comparePanel.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            this.compareCombo = new ComboBox<>();
            this.compareCombo.setStyle(inputStyle);
            this.compareCombo.setCellFactory(view -> new AudioCompareCell(this, inputColor));
            this.compareCombo.setOnAction(new AudioCompareHandler(this));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_equals"));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_higher"));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_lower"));
            this.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_not_equals"));
            this.compareCombo.setValue(this.getCompareLabel());
            comparePanel.getChildren().add(this.compareCombo);
            hbox.getChildren().add(comparePanel);
            StackPane valuePanel = new StackPane();
            valuePanel.setStyle(bgStyle + ";-fx-pref-height: 36px;" + "-fx-background-radius: 0 10 0 0;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
            this.valueField = new TextField();
            this.valueField.setStyle(inputStyle);
            this.valueField.textProperty().addListener(this.valueListener);
            this.valueField.setText(this.state);
            Platform.runLater(() -> DesktopUtils.autoSize(this.valueField));
            valuePanel.getChildren().add(this.valueField);
            hbox.getChildren().add(valuePanel);
            HBox.setMargin(prefixLabel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(statePanel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(valuePanel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(sourcePanel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(comparePanel, new Insets(preGap, 0.0, postGap, 0.0));
            return hbox;
        }
        // The compact toggle state and any stateId starting with "twitch_" share the is/is not
        // layout, with its own cell and handler classes.
        if (this.stateId.equalsIgnoreCase(MuteState.COMPACT_TOGGLE_STATE.id) || this.stateId.startsWith("twitch_")) {
            String bgColor = ColorUtil.toHex(RendererFactory.ColorLookup.primary(0));
            String inputColor = ColorUtil.toHex(RendererFactory.ColorLookup.secondary(0));
            String bgStyle = "-fx-background-color: " + bgColor;
            String inputStyle = "-fx-background-color: " + inputColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;";
            HBox hbox = new HBox(0.0);
            String label = this.getPrefixText();
            Label prefixLabel = new Label(label);
            // This prefix label has no left padding, unlike the other layouts.
            prefixLabel.setStyle(bgStyle + ";-fx-background-radius: 10 0 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(prefixLabel);
            StackPane sourcePanel = new StackPane();
            sourcePanel.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
            this.negationCombo = new ComboBox<>();
            this.negationCombo.setStyle(inputStyle);
            this.negationCombo.setCellFactory(view -> new ObsTwitchNegationCell(this, inputColor));
            this.negationCombo.setOnAction(new ObsTwitchNegationHandler(this));
            this.negationCombo.setValue(this.notEqual ? "is not" : "is");
            this.negationCombo.getItems().clear();
            this.negationCombo.getItems().add("is");
            this.negationCombo.getItems().add("is not");
            sourcePanel.getChildren().add(this.negationCombo);
            hbox.getChildren().add(sourcePanel);
            StackPane statePanel = new StackPane();
            statePanel.setStyle(bgStyle + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;" + "-fx-text-fill: #ffffff;");
            this.stateCombo = new ComboBox<>();
            this.stateCombo.setStyle(inputStyle);
            this.stateCombo.setCellFactory(view -> new ObsTwitchStateCell(this, inputColor));
            this.stateCombo.setOnAction(new ObsTwitchStateHandler(this));
            this.stateCombo.setValue(this.state);
            this.fillStateItems();
            statePanel.getChildren().add(this.stateCombo);
            hbox.getChildren().add(statePanel);
            HBox.setMargin(prefixLabel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(statePanel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(sourcePanel, new Insets(preGap, 0.0, postGap, 0.0));
            return hbox;
        }
        // Source visibility rows are read-only labels: prefix, source name, postfix and target
        // state, with no editable control.
        if (this.stateId.contains(MuteState.SOURCE_VISIBILITY.id)) {
            String bgColor = ColorUtil.toHex(RendererFactory.ColorLookup.primary(0));
            String inputColor = ColorUtil.toHex(RendererFactory.ColorLookup.secondary(0));
            String bgStyle = "-fx-background-color: " + bgColor;
            String inputStyle = "-fx-background-color: " + inputColor;
            HBox hbox = new HBox(0.0);
            String label = Messages.get("ObsSourceVisibilityAction.prefix");
            Label prefixLabel = new Label(label);
            prefixLabel.setStyle(bgStyle + ";-fx-background-radius: 10 0 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(prefixLabel);
            // the source id follows the visibility prefix in the state id
            String substring = this.stateId.substring(MuteState.SOURCE_VISIBILITY.id.length());
            SceneItem sceneItem = ObsSourceRegistry.getInstance().find(substring);
            // Shows the scene item's name when the OBS registry knows the id, otherwise the raw id
            // text.
            Label sourceLabel = new Label(sceneItem != null ? sceneItem.getName() : substring);
            sourceLabel.setStyle(inputStyle + ";-fx-background-radius: 0 0 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(sourceLabel);
            Label hasLabel = new Label(Messages.get("ObsSourceVisibilityAction.source_postfix"));
            hasLabel.setStyle(bgStyle + ";-fx-background-radius: 0 0 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(hasLabel);
            Label stateLabel = new Label(this.state);
            stateLabel.setStyle(inputStyle + ";-fx-background-radius: 0 10 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(stateLabel);
            HBox.setMargin(prefixLabel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(sourceLabel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(hasLabel, new Insets(preGap, 0.0, postGap, 0.0));
            HBox.setMargin(stateLabel, new Insets(preGap, 0.0, postGap, 0.0));
            return hbox;
        }
        // Default layout for every other state: a prefix label and one state combo that edits the
        // target value.
        String bgColor = ColorUtil.toHex(RendererFactory.ColorLookup.primary(0));
        String inputColor = ColorUtil.toHex(RendererFactory.ColorLookup.secondary(0));
        String apx = "-fx-background-color: " + bgColor;
        String inputStyle = "-fx-background-color: " + inputColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;";
        HBox hbox = new HBox(0.0);
        String label = this.getPrefixText();
        Label prefixLabel = new Label(label);
        prefixLabel.setStyle(apx + ";-fx-background-radius: 10 0 0 0;" + " -fx-pref-height: 36px;-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
        hbox.getChildren().add(prefixLabel);
        StackPane statePanel = new StackPane();
        statePanel.setStyle(apx + ";\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;" + "-fx-text-fill: #ffffff;");
        this.stateCombo = new ComboBox<>();
        this.stateCombo.setStyle(inputStyle);
        this.stateCombo.setCellFactory(view -> new DefaultStateCell(this, inputColor));
        this.stateCombo.setOnAction(new DefaultStateHandler(this));
        this.stateCombo.setValue(this.state);
        // When the registry supplies no values for this state, fillStateItems makes the combo
        // editable so the user can type a target.
        this.fillStateItems();
        statePanel.getChildren().add(this.stateCombo);
        hbox.getChildren().add(statePanel);
        HBox.setMargin(prefixLabel, new Insets(preGap, 0.0, postGap, 0.0));
        HBox.setMargin(statePanel, new Insets(preGap, 0.0, postGap, 0.0));
        return hbox;
    }

    private String getPrefixText() {
        // The five fixed mute states produce "When <name> becomes"; any other id falls back to the
        // registry name, or an empty prefix when the id is unknown.
        if (this.stateId.equalsIgnoreCase(MuteState.LISTED_STATE.id)) {
            return "When " + MuteState.LISTED_STATE.name + " becomes";
        }
        if (this.stateId.equalsIgnoreCase(MuteState.TOGGLE_STATE.id)) {
            return "When " + MuteState.TOGGLE_STATE.name + " becomes";
        }
        if (this.stateId.equalsIgnoreCase(MuteState.SECOND_TOGGLE_STATE.id)) {
            return "When " + MuteState.SECOND_TOGGLE_STATE.name + " becomes";
        }
        if (this.stateId.equalsIgnoreCase(MuteState.COMPACT_TOGGLE_STATE.id)) {
            return "When " + MuteState.COMPACT_TOGGLE_STATE.name + " becomes";
        }
        if (this.stateId.equalsIgnoreCase(MuteState.SECOND_LISTED_STATE.id)) {
            return "When " + MuteState.SECOND_LISTED_STATE.name + " becomes";
        }
        StateInfo info = StateRegistry.getInstance().find(this.stateId);
        return info != null ? "When " + info.getDefinition().name + " becomes" : "";
    }

    private void fillStateItems() {
        // Each fixed mute state adds its own value list and returns at once, so the editable flag
        // below is only set for registry or unknown states.
        if (this.stateId.equalsIgnoreCase(MuteState.LISTED_STATE.id)) {
            this.stateCombo.getItems().addAll(MuteState.LISTED_STATE.values);
            return;
        }
        if (this.stateId.equalsIgnoreCase(MuteState.TOGGLE_STATE.id)) {
            this.stateCombo.getItems().addAll(MuteState.TOGGLE_STATE.values);
            return;
        }
        if (this.stateId.equalsIgnoreCase(MuteState.SECOND_TOGGLE_STATE.id)) {
            this.stateCombo.getItems().addAll(MuteState.SECOND_TOGGLE_STATE.values);
            return;
        }
        if (this.stateId.equalsIgnoreCase(MuteState.COMPACT_TOGGLE_STATE.id)) {
            this.stateCombo.getItems().addAll(MuteState.COMPACT_TOGGLE_STATE.values);
            return;
        }
        if (this.stateId.equalsIgnoreCase(MuteState.SECOND_LISTED_STATE.id)) {
            this.stateCombo.getItems().addAll(MuteState.SECOND_LISTED_STATE.values);
            return;
        }
        // Registry states contribute their defined values; an unknown id adds nothing.
        StateInfo info = StateRegistry.getInstance().find(this.stateId);
        if (info != null) {
            this.stateCombo.getItems().addAll(info.getDefinition().values);
        }
        // Editable only when no values were added, for example for an id missing from the
        // registry, so there is still a way to enter a target.
        this.stateCombo.setEditable(this.stateCombo.getItems().isEmpty());
    }

    public final void markCustomState() {
        // The flag is only ever set here; in this class it is cleared only by fromJson loading a
        // false value.
        this.customState = true;
    }

    public final void markPluginState() {
        this.pluginState = true;
    }

    final void refreshDevices() {
        this.audioDevices.clear();
        // Input devices are used only when the direction combo exists and shows the input label;
        // in every other case, including before the combo is created, output devices are loaded.
        if (this.sourceTypeCombo != null && this.sourceTypeCombo.getValue() != null && this.sourceTypeCombo.getValue().equalsIgnoreCase(Messages.get("WindowsAudio.source_type_input"))) {
            this.audioDevices.addAll(WindowsAudioState.getInstance().getInputDevices());
        } else {
            this.audioDevices.addAll(WindowsAudioState.getInstance().getOutputDevices());
        }
        // Fills the combo from audioDevices on the FX thread through AudioDeviceListRefresher,
        // after the list has been refilled.
        Platform.runLater(new AudioDeviceListRefresher(this));
    }

    static String audioPrefix(String selectedItem) {
        // Returns the stateId prefix for a direction label: the input label gives the IN prefix,
        // and any other text gives the OUT prefix, matching the markers that isWindowsAudio tests.
        if (selectedItem.equalsIgnoreCase(Messages.get("WindowsAudio.source_type_input"))) {
            return "(Windows Audio Source IN) - ";
        }
        return "(Windows Audio Source OUT) - ";
    }

    static {
        // Fills IS_ALLOWED_IN once, when the class is loaded.
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }
}
