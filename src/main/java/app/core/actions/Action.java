/*
 * Base class for flow actions. Settings live in an ordered property map read and written by key,
 * while the enabled flag is kept apart and stored as kIEn. Many methods are thin links in chains,
 * for example getDescription → getDisplayText → describe → getDisplayName → … → getTitle, or
 * createView → createRowPane → createComponent → buildPane. A subclass can override any link, and
 * every call above it follows. toJson and fromJson round-trip the properties; buildView caches the
 * built pane, and release clears that cache.
 */
package app.core.actions;

import app.core.actions.base.ActionNodeBuilder;
import app.core.actions.model.events.RedrawActionsEvent;
import app.core.binding.Binding;
import app.core.connection.ClientConnection;
import app.core.dialogs2.SettingRow;
import app.core.mode.ActionAddMode;
import app.core.model.ActionContext;
import app.core.model.Page;
import app.core.render.colors.ColorLookup;
import app.state.ColorUtil;
import app.state.DesktopUtils;
import app.state.EventBusHolder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public abstract class Action {

	/**
	 * Insertion-ordered, so toJson writes keys in the order they were first set.
	 */
	private final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
	private boolean enabled = true;
	/**
	 * The view cached by buildView. createNodes reuses it instead of building again.
	 */
	private Pane pane;

	protected boolean collapsed;
	protected Pane rootBox;
	protected SettingRow settingRow;
	protected ActionContext context;
	/**
	 * A separate event object per action, which notifyChanged posts on the shared bus.
	 */
	public final Object changeCode = new RedrawActionsEvent();

	public void execute(ActionContext context) {
	}

	/** 1 when the event fires this trigger, 2 otherwise. */
	public int evaluate(Binding binding, Page page, int x, int y, ActionContext context, ClientConnection connection) {
		// The base never fires: it always returns 2.
		return 2;
	}

	public boolean isTrigger() {
		// Counts only an actual Boolean true. A missing key, or any other value such as the string
		// true, means not a trigger.
		return Boolean.TRUE.equals(getProperty("kIsEvent"));
	}

	public boolean isRunnable() {
		// isRunnable returns isValid, which is the negation of isTrigger, so by default a trigger
		// is neither valid nor runnable. isBlockStart, isSectionStart, isBlocking and isFirst all
		// reduce to isTrigger.
		return isValid();
	}

	public boolean isValid() {
		return !isTrigger();
	}

	public boolean isBlockStart() {
		return isTrigger();
	}

	public boolean isSectionStart() {
		return isBlockStart();
	}

	public boolean isBlocking() {
		return isBlockStart();
	}

	public boolean isFirst() {
		return isBlockStart();
	}

	public boolean isHidden() {
		return false;
	}

	public boolean isEditable() {
		// Editable unless kIsEdit is exactly Boolean false; a missing key means editable.
		return !Boolean.FALSE.equals(getProperty("kIsEdit"));
	}

	public boolean isLocalOnly() {
		return false;
	}

	public void onLoad(ActionContext context) {
		this.context = context;
	}

	public void release() {
		// Clears the cached views, so the next createNodes call builds a new pane.
		pane = null;
		rootBox = null;
		settingRow = null;
	}

	public boolean canHold() {
		return Boolean.TRUE.equals(getProperty("kIsOnHoldReady"));
	}

	public boolean isReady() {
		return isEnabled();
	}

	public void onPress() {
	}

	public void onRelease() {
	}

	public Pane createHoldPane() {
		// Builds with width 0, zero margins and radius 10 at top and bottom.
		return createView(0, 0, 0, 10, 10);
	}

	public String getType() {
		return getActionType();
	}

	public String getActionType() {
		return getTypeKey();
	}

	public String getTypeKey() {
		Object type = getProperty("kActionType");
		// Falls back to the full class name when kActionType is unset.
		return type != null ? type.toString() : getClass().getName();
	}

	public String getDescription() {
		return getDisplayText();
	}

	public String getDisplayText() {
		return describe();
	}

	public String describe() {
		// For example, kName Delay with the default empty state text gives "[Delay] ", trailing
		// space included.
		return "[" + getDisplayName() + "] " + getDetails();
	}

	public String getDisplayName() {
		return getTypeName();
	}

	public String getTypeName() {
		return getCategory();
	}

	public String getCategory() {
		return getTitle();
	}

	public String getTitle() {
		Object name = getProperty("kName");
		// Falls back to the simple class name when kName is unset.
		return name != null ? name.toString() : getClass().getSimpleName();
	}

	public String getDetails() {
		return getSummary();
	}

	public String getSummary() {
		return getLabel();
	}

	public String getLabel() {
		return getStateText();
	}

	public String getStateText() {
		return "";
	}

	public String serialize() {
		return toJsonString();
	}

	public String toJsonString() {
		return toJson().toString();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject(properties);
		// Both keys are written after the properties are copied. kActionType comes from getType,
		// which a subclass may override, and kIEn always reflects the separate enabled field.
		json.put("kActionType", getType());
		json.put("kIEn", enabled);
		return json;
	}

	public void deserialize(String json) {
		loadFromJson(json);
	}

	public void loadFromJson(String json) {
		fromJson(json);
	}

	public void fromJson(String json) {
		JSONObject object = new JSONObject(json);
		for (String key : object.keySet()) {
			// Merges into the current properties: keys absent from the JSON are kept, null values
			// are skipped instead of clearing, and kIEn goes to the flag rather than the map.
			if (!key.equals("kIEn") && !object.isNull(key)) {
				properties.put(key, object.get(key));
			}
		}
		// Enabled defaults to true when kIEn is missing.
		enabled = object.optBoolean("kIEn", true);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isActive() {
		return isEnabled();
	}

	public void setActive(boolean active) {
		setEnabled(active);
	}

	public boolean isDisabled() {
		return !isEnabled();
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public void setDefault(String key, Object value) {
		properties.putIfAbsent(key, value);
	}

	public void set(String key, Object value) {
		setProperty(key, value);
	}

	public void setAttribute(String key, Object value) {
		setProperty(key, value);
	}

	public void setValue(String key, Object value) {
		setProperty(key, value);
	}

	public void setParameter(String key, Object value) {
		setProperty(key, value);
	}

	public void setDefaultParameter(String key, Object value) {
		setDefault(key, value);
	}

	public Object getValue(String key) {
		return getProperty(key);
	}

	public Object getParameter(String key) {
		return getProperty(key);
	}

	public Object getSetting(String key) {
		return getProperty(key);
	}

	private int colorIndex() {
		Object index = getProperty("kColorIndex");
		// A missing or non-Integer value gives colour index 0.
		return index instanceof Integer ? (Integer) index : 0;
	}

	public Color getBackgroundColor() {
		return ColorLookup.background(colorIndex());
	}

	public Color getTextColor() {
		return getForegroundColor();
	}

	public Color getForegroundColor() {
		return ColorLookup.foreground(colorIndex());
	}

	public Pane createView(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		return createRowPane(width, marginTop, marginBottom, topRadius, bottomRadius);
	}

	public Pane createRowPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		return createComponent(width, marginTop, marginBottom, topRadius, bottomRadius);
	}

	public Pane createComponent(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		return buildPane(width, marginTop, marginBottom, topRadius, bottomRadius);
	}

	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		// The base builds nothing, so unless a subclass overrides a link in the view chain,
		// createNodes returns an empty list.
		return null;
	}

	public Pane getPane() {
		return pane;
	}

	public Pane buildView(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		pane = createView(width, marginTop, marginBottom, topRadius, bottomRadius);
		return pane;
	}

	public Node createNode() {
		return new ActionNodeBuilder(this).addTitle().addDetails().build();
	}

	public ArrayList<Node> createNodes(ActionAddMode mode) {
		ArrayList<Node> nodes = new ArrayList<>();
		// Reuses the cached pane. Otherwise it builds one with width 10, margins 2 and radius 10,
		// then caches it. The mode is not used here.
		Pane view = getPane() != null ? getPane() : buildView(10, 2, 2, 10, 10);
		if (view != null) {
			nodes.add(view);
		}
		return nodes;
	}

	/** The row content for the given list, or null when the action does not belong there. */
	public ArrayList<Node> getSlots(ActionAddMode mode) {
		// An available action that builds no pane yields an empty list, which callers can tell
		// apart from the null returned for an unavailable one.
		return DesktopUtils.isAvailableFor(this, mode) ? createNodes(mode) : null;
	}

	public Pane createPlaceholder(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius, String text, int indent) {
		// A null text falls back to the action's description.
		Label label = new Label(text != null ? text : getDescription());
		// CSS orders the four radii top-left, top-right, bottom-right, bottom-left, so topRadius
		// rounds the upper corners and bottomRadius the lower ones.
		label.setStyle("-fx-background-color: " + ColorUtil.toHex(getBackgroundColor()) + ";-fx-background-radius: " + topRadius + " " + topRadius + " "
				+ bottomRadius + " " + bottomRadius + ";-fx-pref-height: 36px;-fx-padding: 0 20 0 20;-fx-text-fill: #ffffff;");
		// A width of 0 or less leaves the label sized to its content.
		if (width > 0) {
			label.setPrefWidth(width);
		}
		HBox box = new HBox(label);
		// The margins become top and bottom padding, and the indent becomes left padding.
		box.setPadding(new Insets(marginTop, 0, marginBottom, indent));
		return box;
	}

	public int getIconId() {
		Object id = getProperty("kCI");
		// Returns -1 when kCI is absent or not an Integer.
		return id instanceof Integer ? (Integer) id : -1;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public boolean isCompact() {
		return isCollapsed();
	}

	public Node getExtraNode() {
		return null;
	}

	public void attachExtraBox(HBox box) {
	}

	public void onRendered() {
	}

	public void onHoverEnter() {
	}

	public void onHoverExit() {
	}

	public void notifyChanged(Object change) {
		// Posts the object on the shared event bus; the HTTP dialog, for one, passes changeCode.
		EventBusHolder.getBus().post(change);
	}

	public static CheckBox createCheckBox(String label, String backColor, String fieldColor) {
		CheckBox box = new CheckBox(label);
		// Both colours are inserted into the CSS as given, and the text is always white.
		box.setStyle("-fx-background-color: " + backColor + ";-fx-mark-color: " + fieldColor + ";-fx-text-fill: #ffffff;");
		return box;
	}
}
