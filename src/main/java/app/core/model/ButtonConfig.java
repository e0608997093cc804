/*
 * Holds one grid button: text style, background, spans, icon, icon adjustments and several groups
 * of actions, plus runtime enabled and selected flags. toJson and fromJson map these fields to
 * JSON keys starting with k, and copy is built on that round trip. Icon files live in the image
 * directory: toJson can embed one as Base64, fromJson can write it back, and applyImageAdjustments
 * renders an adjusted copy with an ia_ prefix on a worker thread. attach and setPosition push the
 * button to devices, and release frees the actions it holds.
 */
package app.core.model;

import app.buttontheme.ButtonTheme;
import app.buttontheme.Theme;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.common.actions.ActionCallback;
import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.core.dialogs2.AppPaths;
import app.core.events.grid.ButtonChangedEvent;
import app.core.logging.Logger;
import app.core.pages.PageNode;
import app.image.adjust.ImageAdjustment;
import app.state.Downloader;
import app.state.EventBusHolder;
import app.state.FileUtils2;
import app.state.StateManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.UUID;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ButtonConfig {

	/**
	 * Each new instance gets a fresh random UUID; fromJson keeps that UUID only when kId is
	 * absent.
	 */
	private String id = UUID.randomUUID().toString();
	private int type = 1;
	private String title = "";
	private int textColor = -1;
	private int textSize = -1;
	private String fontFamily = "Default";
	private int textAlignment = 5;
	private int textPosition = 2;
	private double textVerticalOffset = 0;
	private double textHorizontalOffset = 0;
	private int backgroundColor1 = 0xff3c3c3c;
	private int backgroundColor2 = 0xff3c3c3c;
	private boolean roundedCorners = true;
	private boolean backgroundVisible = true;
	private int columnSpan = 1;
	private int rowSpan = 1;
	private String imageName = "";
	private final ArrayList<ImageAdjustment> imageAdjustments = new ArrayList<>();

	private final ArrayList<Action> actions = new ArrayList<>();
	private final ArrayList<Action> events = new ArrayList<>();
	private final ArrayList<Action> connectors = new ArrayList<>();
	private Action holdAction;
	private Action holdVisuals;
	private Action action;
	private Action secondaryAction;

	private boolean enabled = true;
	private boolean selected = false;

	public ButtonConfig() {
	}

	/**
	 * Any RuntimeException from parsing or reading, such as malformed JSON, is logged and turned
	 * into null, so callers must check for null.
	 */
	public static ButtonConfig fromJson(String json) {
		try {
			return fromJson(new JSONObject(json));
		} catch (RuntimeException e) {
			Logger.getInstance().warn("Buttons", "Cannot read button data: " + e.getMessage());
			return null;
		}
	}

	public static ButtonConfig fromJson(JSONObject json) {
		ButtonConfig c = new ButtonConfig();
		c.id = json.optString("kId", c.id);
		c.type = json.optInt("kType", 1);
		c.title = json.optString("kTitle", "");
		c.textColor = json.optInt("kTextColor", -1);
		c.textSize = json.optInt("kTextSize", -1);
		c.fontFamily = json.optString("kFont", "Default");
		c.textAlignment = json.optInt("kTextAlign", 5);
		c.textPosition = json.optInt("kTextPos", 2);
		c.textVerticalOffset = json.optDouble("kTextOffV", 0);
		c.textHorizontalOffset = json.optDouble("kTextOffH", 0);
		c.backgroundColor1 = json.optInt("kBg1", c.backgroundColor1);
		// kBg2 falls back to the kBg1 value just read, not to the field default: JSON with kBg1 =
		// 5 and no kBg2 gives both colors 5.
		c.backgroundColor2 = json.optInt("kBg2", c.backgroundColor1);
		c.roundedCorners = json.optBoolean("kRounded", true);
		c.backgroundVisible = json.optBoolean("kBgVisible", true);
		// Spans are clamped to at least 1, so a stored 0 or -3 becomes 1.
		c.columnSpan = Math.max(1, json.optInt("kColSpan", 1));
		c.rowSpan = Math.max(1, json.optInt("kRowSpan", 1));
		c.imageName = json.optString("kImage", "");
		JSONArray adjustments = json.optJSONArray("kImageAdjustments");
		if (adjustments != null) {
			for (int i = 0; i < adjustments.length(); i++) {
				// Each entry is passed as text; entries that deserialize to null are dropped by
				// addImageAdjustment.
				c.addImageAdjustment(ImageAdjustment.deserialize(adjustments.get(i).toString()));
			}
		}
		readActions(json.optJSONArray("kActions"), c.actions);
		readActions(json.optJSONArray("kEvents"), c.events);
		readActions(json.optJSONArray("kConnectors"), c.connectors);
		c.holdAction = readAction(json.opt("kHoldAction"));
		c.holdVisuals = readAction(json.opt("kHoldVisuals"));
		c.action = readAction(json.opt("kAction"));
		c.secondaryAction = readAction(json.opt("kSecondaryAction"));
		String imageData = json.optString("kImageData", "");
		// The embedded icon is written only when all of these hold: a name and data are present,
		// the name has no directory part (new File(name).getName() must equal it, so a/b.png is
		// refused), and no file of that name exists yet. Bad Base64 or a write error is logged,
		// and the config is still returned.
		if (!c.imageName.isEmpty() && !imageData.isEmpty() && new File(c.imageName).getName().equals(c.imageName)) {
			File image = new File(c.getImagePath());
			if (!image.exists()) {
				try {
					Files.write(image.toPath(), Base64.getDecoder().decode(imageData));
				} catch (IOException | IllegalArgumentException e) {
					Logger.getInstance().warn("Buttons", "Cannot store the icon " + c.imageName + ": " + e.getMessage());
				}
			}
		}
		return c;
	}

	/**
	 * A missing array leaves the target as it is; entries that read as null are skipped.
	 */
	private static void readActions(JSONArray array, ArrayList<Action> target) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Action a = readAction(array.get(i));
				if (a != null) {
					target.add(a);
				}
			}
		}
	}

	/**
	 * Java null and JSON null both mean no action; anything else, nested object or string, goes to
	 * ActionFactory as its text.
	 */
	private static Action readAction(Object stored) {
		if (stored == null || stored == JSONObject.NULL) {
			return null;
		}
		return ActionFactory.deserialize(stored.toString());
	}

	private static JSONArray writeActions(ArrayList<Action> list) {
		JSONArray array = new JSONArray();
		for (Action a : list) {
			array.put(writeAction(a));
		}
		return array;
	}

	/**
	 * Mirrors readAction: text that starts with a brace after trimming is stored as a nested
	 * object, other text as a plain string, and a null action as JSON null.
	 */
	private static Object writeAction(Action a) {
		if (a == null) {
			return JSONObject.NULL;
		}
		String text = a.serialize();
		return text.trim().startsWith("{") ? new JSONObject(text) : text;
	}

	/**
	 * Passing withId false leaves out kId, so fromJson on the result assigns a new UUID.
	 * kAutoImage is written but fromJson does not read it back; it is recomputed from imageName
	 * and the adjustments.
	 */
	public final JSONObject toJson(boolean embedImage, boolean withId) {
		JSONObject json = new JSONObject();
		if (withId) {
			json.put("kId", id);
		}
		json.put("kType", type);
		json.put("kTitle", title);
		json.put("kTextColor", textColor);
		json.put("kTextSize", textSize);
		json.put("kFont", fontFamily);
		json.put("kTextAlign", textAlignment);
		json.put("kTextPos", textPosition);
		json.put("kTextOffV", textVerticalOffset);
		json.put("kTextOffH", textHorizontalOffset);
		json.put("kBg1", backgroundColor1);
		json.put("kBg2", backgroundColor2);
		json.put("kRounded", roundedCorners);
		json.put("kBgVisible", backgroundVisible);
		json.put("kColSpan", columnSpan);
		json.put("kRowSpan", rowSpan);
		json.put("kImage", imageName);
		json.put("kAutoImage", getAutoImageName());
		JSONArray adjustments = new JSONArray();
		for (ImageAdjustment ia : imageAdjustments) {
			adjustments.put(new JSONObject(ia.serialize()));
		}
		json.put("kImageAdjustments", adjustments);
		json.put("kActions", writeActions(actions));
		json.put("kEvents", writeActions(events));
		json.put("kConnectors", writeActions(connectors));
		json.put("kHoldAction", writeAction(holdAction));
		json.put("kHoldVisuals", writeAction(holdVisuals));
		json.put("kAction", writeAction(action));
		json.put("kSecondaryAction", writeAction(secondaryAction));
		// Icon bytes are embedded only when asked for and when the file exists in the image
		// directory.
		if (embedImage && !imageName.isEmpty() && new File(getImagePath()).isFile()) {
			json.put("kImageData", FileUtils2.readAsBase64(new File(getImagePath())));
		}
		return json;
	}

	/** The button as a device shows it: the text with its values and tags filled in. */
	public final JSONObject toDeviceJson(boolean embedImage) {
		// Only the outgoing JSON gets the replaceVariables result; the title field itself is
		// unchanged.
		JSONObject json = toJson(embedImage, true);
		json.put("kTitle", StateManager.replaceVariables(title, null));
		return json;
	}

	public final String toJson(boolean embedImage) {
		return toJson(embedImage, true).toString(2);
	}

	/**
	 * Same content as toJson(embedImage), but compact and on one line.
	 */
	public final String toSignature(boolean embedImage) {
		return toJson(embedImage, true).toString();
	}

	public final PageNode build(boolean embedImage, boolean withId) {
		PageNode node = new PageNode();
		node.setExpanded2(false);
		node.setTitle(title);
		node.setJson(toJson(embedImage, withId));
		return node;
	}

	public final ButtonConfig copy(boolean deep) {
		// Copies through a JSON round trip without the embedded image: the id is kept, enabled is
		// carried over, and selected starts false in the copy.
		ButtonConfig c = fromJson(toJson(false, true));
		c.enabled = enabled;
		// A deep copy gets its own icon file, named with a random UUID plus
		// Downloader.getFileExtension(imageName), and its ia_ file if present. imageName switches
		// only after the copies succeed; otherwise, and for a shallow copy, the copy shares the
		// original icon name.
		if (deep && !imageName.isEmpty()) {
			File image = new File(getImagePath());
			if (image.isFile()) {
				String newName = UUID.randomUUID() + Downloader.getFileExtension(imageName);
				try {
					Files.copy(image.toPath(), new File(image.getParentFile(), newName).toPath());
					File auto = new File(AppPaths.getImageDirectory(), getAutoImageName());
					if (!getAutoImageName().isEmpty() && auto.isFile()) {
						Files.copy(auto.toPath(), new File(auto.getParentFile(), "ia_" + newName).toPath());
					}
					c.imageName = newName;
				} catch (IOException e) {
					Logger.getInstance().warn("Buttons", "Cannot copy the icon " + imageName + ": " + e.getMessage());
				}
			}
		}
		return c;
	}

	/**
	 * Returns a fresh config carrying only this one's style and span fields; title, icon and
	 * actions stay at their defaults and the id is new.
	 */
	public final ButtonConfig getStyle() {
		ButtonConfig style = new ButtonConfig();
		style.applyStyle(this);
		return style;
	}

	/**
	 * Copies text style, background and span fields only; title, icon, adjustments and actions are
	 * untouched.
	 */
	public final void applyStyle(ButtonConfig style) {
		textColor = style.textColor;
		textSize = style.textSize;
		fontFamily = style.fontFamily;
		textAlignment = style.textAlignment;
		textPosition = style.textPosition;
		textVerticalOffset = style.textVerticalOffset;
		textHorizontalOffset = style.textHorizontalOffset;
		backgroundColor1 = style.backgroundColor1;
		backgroundColor2 = style.backgroundColor2;
		roundedCorners = style.roundedCorners;
		backgroundVisible = style.backgroundVisible;
		columnSpan = style.columnSpan;
		rowSpan = style.rowSpan;
	}

	/**
	 * Takes colors, corners, visibility and text settings from the theme's default button, but
	 * leaves the spans as they are.
	 */
	public final void bindTo(Theme theme) {
		ButtonTheme t = theme.getDefaultButton();
		backgroundColor1 = t.getBackgroundColor1();
		backgroundColor2 = t.getBackgroundColor2();
		roundedCorners = t.isRoundedCorners();
		backgroundVisible = t.isBackgroundVisible();
		textColor = t.getTextColor();
		textSize = t.getTextSize();
		fontFamily = t.getTextFontFamily();
		textAlignment = t.getTextAlignment();
		textPosition = t.getTextPosition();
		textVerticalOffset = t.getTextVerticalOffset();
		textHorizontalOffset = t.getTextHorizontalOffset();
	}

	/**
	 * Without a connection, it only releases the previous button's actions, and only when previous
	 * is a different object. With a connection, it sends the icon (last flag false) and the ia_
	 * icon (last flag true) when each file exists. The button message goes out only if the
	 * device's pagePath equals this page's path.
	 */
	public final void attach(int x, int y, ButtonConfig previous, Page page, ClientConnection connection) {
		if (connection == null) {
			if (previous != null && previous != this) {
				previous.release();
			}
			return;
		}
		if (!imageName.isEmpty()) {
			File image = new File(getImagePath());
			if (image.isFile()) {
				connection.sendImage(page.getPath(), x, y, image, imageName, false);
			}
		}
		File auto = new File(AppPaths.getImageDirectory(), getAutoImageName());
		if (!getAutoImageName().isEmpty() && auto.isFile()) {
			connection.sendImage(page.getPath(), x, y, auto, getAutoImageName(), true);
		}
		if (page.getPath().equals(connection.pagePath)) {
			connection.sendMessage(ConnectionManager.buttonMessage(page, x, y, this), false);
		}
	}

	/**
	 * Note the argument swap: row and column come in, but setControl, updateButton and the event
	 * all take column first. The page is saved before devices are updated and the event is posted.
	 */
	public final void setPosition(int row, int column, Page page) {
		page.setControl(column, row, this);
		page.save();
		ConnectionManager.getInstance().updateButton(page, column, row);
		EventBusHolder.getBus().post(new ButtonChangedEvent(column, row, page.getName()));
	}

	public final void applyImageAdjustments(ActionCallback callback) {
		// Snapshots the adjustment list and the file paths on the calling thread, so the worker
		// never reads the live list.
		ArrayList<ImageAdjustment> adjustments = new ArrayList<>(imageAdjustments);
		File source = new File(getImagePath());
		File target = new File(AppPaths.getImageDirectory(), "ia_" + imageName);
		boolean edit = !imageName.isEmpty() && !adjustments.isEmpty() && source.isFile();
		Thread worker = new Thread(() -> {
			if (edit) {
				writeAdjustedImage(source, adjustments, target);
			}
			// The callback runs on the FX thread in every case, including when there was nothing
			// to render.
			Platform.runLater(callback::execute);
		});
		// The thread is a daemon, so a render still running does not keep the JVM alive at exit.
		worker.setDaemon(true);
		worker.start();
	}

	private static void writeAdjustedImage(File source, ArrayList<ImageAdjustment> adjustments, File target) {
		// Loads the icon scaled to 128 x 128 without keeping its ratio, with smoothing. On error
		// it logs and returns, leaving any older ia_ file in place.
		Image image = new Image(source.toURI().toString(), 128, 128, false, true);
		if (image.isError()) {
			Logger.getInstance().warn("Icon Editor", "Cannot read the icon " + source.getAbsolutePath());
			return;
		}
		WritableImage result = new WritableImage(image.getPixelReader(), 128, 128);
		// Adjustments apply in list order onto the writable copy, and each one also receives the
		// unfiltered image.
		for (ImageAdjustment ia : adjustments) {
			ia.applyFilter(result, image);
		}
		try {
			// The file is always written as PNG, whatever the extension of the ia_ name.
			ImageIO.write(SwingFXUtils.fromFXImage(result, null), "png", target);
		} catch (IOException e) {
			Logger.getInstance().warn("Icon Editor", "Cannot save the edited icon " + target.getName() + ": " + e.getMessage());
		}
	}

	public final void rebuildActions() {
		// Only removes null entries; the four single actions are left alone.
		actions.removeIf(a -> a == null);
		events.removeIf(a -> a == null);
		connectors.removeIf(a -> a == null);
	}

	public final void resetState() {
		enabled = true;
		selected = false;
	}

	public final void reset() {
		// Actions are released before the lists are cleared, while they are still reachable; the
		// id is kept.
		release();
		ButtonConfig empty = new ButtonConfig();
		applyStyle(empty);
		type = 1;
		title = "";
		imageName = "";
		imageAdjustments.clear();
		actions.clear();
		events.clear();
		connectors.clear();
		holdAction = null;
		holdVisuals = null;
		action = null;
		secondaryAction = null;
		resetState();
	}

	/**
	 * Entries in the three lists are released without a null check, unlike the four single
	 * actions.
	 */
	public final void release() {
		for (Action a : actions) {
			a.release();
		}
		for (Action a : events) {
			a.release();
		}
		for (Action a : connectors) {
			a.release();
		}
		for (Action a : new Action[] { holdAction, holdVisuals, action, secondaryAction }) {
			if (a != null) {
				a.release();
			}
		}
	}

	/**
	 * True for type 2 or any span above 1: a type-1 button with columnSpan 2 needs sync, while a 1
	 * x 1 type-1 button does not.
	 */
	public final boolean needsSync() {
		return type == 2 || columnSpan > 1 || rowSpan > 1;
	}

	public final String getId() {
		return id;
	}

	public final void newId() {
		id = UUID.randomUUID().toString();
	}

	public final int getType() {
		return type;
	}

	/**
	 * Mode is another name for type; setMode writes type with no range check.
	 */
	public final int getMode() {
		return getType();
	}

	public final void setMode(int mode) {
		type = mode;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public final int getTextColor() {
		return textColor;
	}

	public final int getTextSize() {
		return textSize;
	}

	public final String getFontFamily() {
		return fontFamily;
	}

	public final int getTextAlignment() {
		return textAlignment;
	}

	public final int getTextPosition() {
		return textPosition;
	}

	public final double getTextVerticalOffset() {
		return textVerticalOffset;
	}

	public final double getTextHorizontalOffset() {
		return textHorizontalOffset;
	}

	public final int getBackgroundColor1() {
		return backgroundColor1;
	}

	public final int getBackgroundColor2() {
		return backgroundColor2;
	}

	public final boolean isRoundedCorners() {
		return roundedCorners;
	}

	public final boolean isBackgroundVisible() {
		return backgroundVisible;
	}

	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public final void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public final void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily == null ? "Default" : fontFamily;
	}

	public final void setTextAlignment(int textAlignment) {
		this.textAlignment = textAlignment;
	}

	public final void setTextPosition(int textPosition) {
		this.textPosition = textPosition;
	}

	public final void setTextOffsets(double vertical, double horizontal) {
		textVerticalOffset = vertical;
		textHorizontalOffset = horizontal;
	}

	public final void setBackgroundColors(int color1, int color2) {
		backgroundColor1 = color1;
		backgroundColor2 = color2;
	}

	public final void setRoundedCorners(boolean roundedCorners) {
		this.roundedCorners = roundedCorners;
	}

	public final void setBackgroundVisible(boolean backgroundVisible) {
		this.backgroundVisible = backgroundVisible;
	}

	public final int getColumnSpan() {
		return columnSpan;
	}

	public final int getRowSpan() {
		return rowSpan;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final String getImageName() {
		return imageName;
	}

	public final String getImagePath() {
		return AppPaths.getImageDirectory() + File.separator + imageName;
	}

	/**
	 * Non-empty only when there is both an icon and at least one adjustment: icon.png with one
	 * adjustment gives ia_icon.png, and with none gives an empty string.
	 */
	public final String getAutoImageName() {
		return imageName.isEmpty() || imageAdjustments.isEmpty() ? "" : "ia_" + imageName;
	}

	public final void setIconName(String name) {
		imageName = name == null ? "" : name;
	}

	/**
	 * Returns the live list, so callers change this config directly; the same holds for the action
	 * list getters below.
	 */
	public final ArrayList<ImageAdjustment> getImageAdjustments() {
		return imageAdjustments;
	}

	public final void clearImageAdjustments() {
		imageAdjustments.clear();
	}

	public final void addImageAdjustment(ImageAdjustment adjustment) {
		if (adjustment != null) {
			imageAdjustments.add(adjustment);
		}
	}

	public final ArrayList<Action> getActions() {
		return actions;
	}

	/**
	 * Aliases: getPrimaryActions returns actions, getSecondaryActions and getSubActions return
	 * events, and getControlActions and getChildActions return connectors, all as the same live
	 * lists.
	 */
	public final ArrayList<Action> getPrimaryActions() {
		return getActions();
	}

	public final ArrayList<Action> getEvents() {
		return events;
	}

	public final ArrayList<Action> getSecondaryActions() {
		return getEvents();
	}

	public final ArrayList<Action> getSubActions() {
		return getEvents();
	}

	public final ArrayList<Action> getConnectors() {
		return connectors;
	}

	public final ArrayList<Action> getControlActions() {
		return getConnectors();
	}

	public final ArrayList<Action> getChildActions() {
		return getConnectors();
	}

	public final void addAction(Action a) {
		actions.add(a);
	}

	public final void addEvent(Action a) {
		events.add(a);
	}

	public final void addConnector(Action a) {
		connectors.add(a);
	}

	public final Action getHoldAction() {
		return holdAction;
	}

	public final void setHoldAction(Action a) {
		holdAction = a;
	}

	/**
	 * holdVisuals is read by getSecondHoldAction and getHoldVisuals and written by
	 * setSecondHoldAction.
	 */
	public final Action getSecondHoldAction() {
		return holdVisuals;
	}

	public final Action getHoldVisuals() {
		return getSecondHoldAction();
	}

	public final void setSecondHoldAction(Action a) {
		holdVisuals = a;
	}

	/**
	 * Returns the single action field set by setAction and stored under kAction.
	 */
	public final Action getRootNode() {
		return action;
	}

	public final void setAction(Action a) {
		action = a;
	}

	public final void setSecondaryAction(Action a) {
		secondaryAction = a;
	}
}
