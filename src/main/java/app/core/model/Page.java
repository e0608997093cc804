/*
 * Represents a page as a grid of button configurations plus layout, background and navigation
 * settings, stored as JSON in a .tml file under the pages directory. load copies JSON into the
 * fields and keeps current values for absent keys. encode writes them back with each button tagged
 * by its cell, and save writes encode() to disk. Buttons live in a map keyed by GridPosition's
 * "x,y" text, and getControl creates them on demand inside the column and row bounds. Loading,
 * encoding, saving and grid methods are synchronized on the page; plain setters are not.
 */
package app.core.model;

import app.core.actions.Action;
import app.core.connection.ConnectionManager;
import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.filechange.action.OnFileChangeAction;
import app.filechange.model.FileEntry;
import app.frames.Messages;
import app.state.EventBusHolder;
import app.state.PageReferenceUpdater;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page {
	/**
	 * Message keys for the navigation modes. navigationMode stores an index into this array, and
	 * getNavigationMode and setNavigationTarget translate through Messages so callers work with
	 * localized text, not the index.
	 */
	private static final String[] NAVIGATION_MODES = { "MainStage.page_navigation_none", "MainStage.page_navigation_default_to_go_to",
			"MainStage.page_navigation_by_filename", "MainStage.page_navigation_by_window_title" };

	/**
	 * Path relative to the pages directory, since save prepends AppPaths.getPagesDir(). As
	 * PageManager builds it, it starts with a separator, e.g. "/work/main.tml".
	 */
	private String path = "";
	private int columns = 4;
	private int rows = 2;
	private boolean stretched;
	private boolean centered = true;
	private double spacing;
	private int borderWidth;
	private String backgroundColor = "#000000";
	private String backgroundImage = "";
	private int backgroundType;
	private String backgroundSettings = "";
	/**
	 * -1 means no value; hasFeature(501) tests exactly this.
	 */
	private int guId = -1;
	private String guData = "";
	private int navigationMode;
	private String label = "";
	private boolean pinned;
	/**
	 * Insertion-ordered map from "x,y" keys to buttons. setColumns and setRows do not prune it, so
	 * encode still writes cells beyond a shrunken grid, while getControl and getSelection only
	 * reach cells inside the bounds.
	 */
	private final LinkedHashMap<String, ButtonConfig> controls = new LinkedHashMap<>();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		// Both slash kinds become the platform separator, so "work/sub\\a.tml" gets a single
		// separator style; a null path throws.
		this.path = path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
	}

	public String getName() {
		// Takes the text after the last separator, or the whole path when there is none because
		// lastIndexOf gives -1. A ".tml" ending is stripped case-insensitively, e.g.
		// "/work/Main.TML" gives "Main".
		String name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
		return name.toLowerCase().endsWith(".tml") ? name.substring(0, name.length() - 4) : name;
	}

	public String getFolder() {
		// Requires index > 0, so "/main.tml" (separator at index 0) yields "" just like a path
		// with no separator; "/work/main.tml" yields "/work".
		int index = path.lastIndexOf(File.separatorChar);
		return index > 0 ? path.substring(0, index) : "";
	}

	public String getTitle() {
		return getName();
	}

	public String getLabel() {
		return label;
	}

	public String getActivationLine() {
		return getLabel();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void moveToFolder(String folderPath) {
		// Rebuilds the path from the folder, the name and a lowercase ".tml"; folder "" gives
		// "/main.tml".
		setPath(folderPath + File.separator + getName() + ".tml");
	}

	public synchronized void save() {
		// mkdirs creates any missing folders first. An IOException is only logged, so callers get
		// no signal that the write failed.
		File file = new File(AppPaths.getPagesDir() + path);
		file.getParentFile().mkdirs();
		try {
			Files.writeString(file.toPath(), encode(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.getInstance().error("Pages", "Cannot save the page " + path + ": " + e.getMessage());
		}
	}

	public void sync() {
		ConnectionManager.getInstance().sendPageUpdate(path);
	}

	public synchronized void load(String raw, boolean encoded) {
		// Only when encoded is true does the JSON "path" replace the current path; PageManager
		// passes false and sets the path from the file's location. Every opt call falls back to
		// the current field, so missing keys keep defaults on a new page or old values on a reused
		// one. Malformed JSON throws.
		JSONObject json = new JSONObject(raw);
		if (encoded) {
			setPath(json.optString("path", path));
		}
		columns = json.optInt("columns", columns);
		rows = json.optInt("rows", rows);
		stretched = json.optBoolean("stretched", stretched);
		centered = json.optBoolean("centered", centered);
		spacing = json.optDouble("spacing", spacing);
		borderWidth = json.optInt("borderWidth", borderWidth);
		backgroundColor = json.optString("backgroundColor", backgroundColor);
		backgroundImage = json.optString("backgroundImage", backgroundImage);
		backgroundType = json.optInt("backgroundType", backgroundType);
		backgroundSettings = json.optString("backgroundSettings", backgroundSettings);
		guId = json.optInt("guid", guId);
		guData = json.optString("gudata", guData);
		// Clamps the stored index into the array's range, e.g. 7 becomes 3 and -2 becomes 0, so
		// getNavigationMode cannot index out of bounds.
		navigationMode = Math.max(0, Math.min(NAVIGATION_MODES.length - 1, json.optInt("navigationMode", navigationMode)));
		label = json.optString("label", label);
		pinned = json.optBoolean("pinned", pinned);
		// Cleared unconditionally, so JSON without "buttons" empties the grid even though the
		// other settings keep their values.
		controls.clear();
		JSONArray buttons = json.optJSONArray("buttons");
		for (int i = 0; buttons != null && i < buttons.length(); i++) {
			JSONObject cell = buttons.getJSONObject(i);
			// A null from fromJson skips the cell, while a missing "button", "x" or "y" throws.
			// When two cells share coordinates, the later one wins.
			ButtonConfig control = ButtonConfig.fromJson(cell.getJSONObject("button"));
			if (control != null) {
				controls.put(key(cell.getInt("x"), cell.getInt("y")), control);
			}
		}
	}

	/**
	 * Everything except path and buttons; encode adds those two.
	 */
	public synchronized JSONObject getSettings() {
		JSONObject json = new JSONObject();
		json.put("columns", columns);
		json.put("rows", rows);
		json.put("stretched", stretched);
		json.put("centered", centered);
		json.put("spacing", spacing);
		json.put("borderWidth", borderWidth);
		json.put("backgroundColor", backgroundColor);
		json.put("backgroundImage", backgroundImage);
		json.put("backgroundType", backgroundType);
		json.put("backgroundSettings", backgroundSettings);
		json.put("guid", guId);
		json.put("gudata", guData);
		json.put("navigationMode", navigationMode);
		json.put("label", label);
		json.put("pinned", pinned);
		return json;
	}

	public String encode() {
		return encode(false);
	}

	/** The page as saved, or as a device shows it (button texts with their values filled in). */
	public synchronized String encode(boolean forDevice) {
		JSONObject json = getSettings();
		json.put("path", path);
		JSONArray buttons = new JSONArray();
		for (Map.Entry<String, ButtonConfig> entry : controls.entrySet()) {
			// Turns the key back into numbers, e.g. "2,1" gives x=2, y=1, so it depends on key()
			// producing exactly "x,y".
			String[] xy = entry.getKey().split(",");
			JSONObject cell = new JSONObject();
			cell.put("x", Integer.parseInt(xy[0]));
			cell.put("y", Integer.parseInt(xy[1]));
			cell.put("button", forDevice ? entry.getValue().toDeviceJson(false) : entry.getValue().toJson(false, true));
			buttons.put(cell);
		}
		json.put("buttons", buttons);
		return json.toString();
	}

	public String getDetails() {
		// E.g. "main (4 x 2)".
		return getName() + " (" + columns + " x " + rows + ")";
	}

	public synchronized void watchFiles() {
		// Posts one FileEntry per OnFileChangeAction on any button, tagged with the page name
		// rather than its path.
		for (ButtonConfig control : controls.values()) {
			for (Action event : control.getEvents()) {
				if (event instanceof OnFileChangeAction) {
					EventBusHolder.getBus().post(new FileEntry(getName(), ((OnFileChangeAction) event).getFilePath()));
				}
			}
		}
	}

	/**
	 * True as soon as any button has at least one event; a page with no buttons gives false.
	 */
	public synchronized boolean hasStates() {
		for (ButtonConfig control : controls.values()) {
			if (control.getEvents().size() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean hasFeature(int feature) {
		// Feature 501 checks whether guId is set. Any other number is compared with
		// backgroundType, e.g. hasFeature(2) is true when backgroundType is 2.
		return feature == 501 ? guId != -1 : feature == backgroundType;
	}

	public void replaceStateId(String oldId, String newId) {
		// Each replace method rewrites one reference through PageReferenceUpdater and then saves
		// at once, so the file on disk follows every rename.
		PageReferenceUpdater.replaceText(this, Map.of(oldId, newId));
		save();
	}

	public void replaceFlowName(String oldName, String newName) {
		PageReferenceUpdater.replaceText(this, Map.of(oldName, newName));
		save();
	}

	public void replaceFlowId(Integer oldId, Integer newId) {
		PageReferenceUpdater.updateFlowReferences(this, Map.of(oldId, newId));
		save();
	}

	public void replaceMiscFile(String oldName, String newName) {
		PageReferenceUpdater.replaceText(this, Map.of(oldName, newName));
		save();
	}

	public int getColumnCount() {
		return columns;
	}

	public int getColumns() {
		return getColumnCount();
	}

	public int getGridColumns() {
		return getColumnCount();
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRowCount() {
		return rows;
	}

	public int getRows() {
		return getRowCount();
	}

	public int getGridRows() {
		return getRowCount();
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public boolean isStretched() {
		return stretched;
	}

	public boolean isGrowButtons() {
		return isStretched();
	}

	public void setStretched(boolean stretched) {
		this.stretched = stretched;
	}

	public boolean isSquareCells() {
		return centered;
	}

	public boolean isGroupButtons() {
		return isSquareCells();
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	public double getSpacing() {
		return spacing;
	}

	public double getButtonSpace() {
		return getSpacing();
	}

	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public int getFieldMargin() {
		return getBorderWidth();
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getBackgroundImagePath() {
		// Absolute paths are used as they are, and relative ones are resolved under the images
		// directory, e.g. "bg.png" becomes imagesDir/bg.png. An empty value yields the images
		// directory plus a separator.
		return new File(backgroundImage).isAbsolute() ? backgroundImage : AppPaths.getImagesDirectory() + File.separator + backgroundImage;
	}

	public int getBackgroundType() {
		return backgroundType;
	}

	public String getBackgroundSettings() {
		return backgroundSettings;
	}

	public int getGuId() {
		return guId;
	}

	public int getUpgradeId() {
		return getGuId();
	}

	public void setGuId(int guId) {
		this.guId = guId;
	}

	public String getGuData() {
		return guData;
	}

	public String getUpgradeParameters() {
		return getGuData();
	}

	public void setGuData(String guData) {
		this.guData = guData;
	}

	public String getNavigationMode() {
		return Messages.get(NAVIGATION_MODES[navigationMode]);
	}

	public boolean setNavigationTarget(String mode) {
		// Matches localized text, so mode must be in the current language. Unknown text leaves the
		// mode unchanged and returns false.
		for (int i = 0; i < NAVIGATION_MODES.length; i++) {
			if (Messages.get(NAVIGATION_MODES[i]).equals(mode)) {
				navigationMode = i;
				return true;
			}
		}
		return false;
	}

	public boolean isBlockNavigation() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public synchronized ButtonConfig getControl(int x, int y) {
		// Out-of-range cells return null instead of being created. Inside the bounds,
		// computeIfAbsent stores a new empty ButtonConfig, so just reading a cell adds it to the
		// map and to later encode output.
		if (x < 0 || y < 0 || x >= columns || y >= rows) {
			return null;
		}
		return controls.computeIfAbsent(key(x, y), k -> new ButtonConfig());
	}

	public synchronized void setControl(int x, int y, ButtonConfig control) {
		// Does no bounds check; applyJson and pasteSelection check with getControlAt first.
		controls.put(key(x, y), control);
	}

	public ButtonConfig getControlAt(GridPosition position) {
		return getControl(position.x, position.y);
	}

	public ButtonConfig getButton(int row, int column) {
		// The arguments are row then column, so getButton(1, 3) reads x=3, y=1.
		return getControl(column, row);
	}

	public boolean applyJson(JSONObject json, GridPosition position) {
		ButtonConfig control = ButtonConfig.fromJson(json);
		// getControlAt acts as the bounds check here. For an empty cell it also stores a
		// placeholder, which setControl then replaces.
		if (control == null || getControlAt(position) == null) {
			return false;
		}
		setControl(position.x, position.y, control);
		return true;
	}

	public synchronized ArrayList<GridSelection> getSelection() {
		ArrayList<GridSelection> selected = new ArrayList<>();
		// Scans rows outer and columns inner, so selections come back in row-major order: (0,0),
		// (1,0), then (0,1).
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				ButtonConfig control = controls.get(key(x, y));
				if (control != null && control.isSelected()) {
					// Each selection holds its own copy made at selection time, so later edits to
					// the source button don't change what gets pasted.
					selected.add(new CopiedSelection(new GridPosition(x, y), control));
				}
			}
		}
		return selected;
	}

	public synchronized void deselectAll() {
		for (ButtonConfig control : controls.values()) {
			control.setSelected(false);
		}
	}

	public void cancelSelection() {
		deselectAll();
	}

	public void pasteSelection(ArrayList<GridSelection> copied) {
		// Entries that are plain GridSelections or fall outside this page's grid are skipped. Each
		// paste makes a fresh copy(true) at the same coordinates, so pasting one list twice shares
		// no objects.
		for (GridSelection s : copied) {
			if (s instanceof CopiedSelection && getControlAt(s.getPosition()) != null) {
				setControl(s.getPosition().x, s.getPosition().y, ((CopiedSelection) s).control.copy(true));
			}
		}
	}

	private static String key(int x, int y) {
		// Must produce the same "x,y" text that encode splits back into coordinates.
		return new GridPosition(x, y).toString();
	}

	/**
	 * Private, so only getSelection creates these, and pasteSelection can rely on the cast.
	 */
	private static final class CopiedSelection extends GridSelection {
		private final ButtonConfig control;

		CopiedSelection(GridPosition position, ButtonConfig control) {
			super(position);
			this.control = control.copy(false);
		}
	}
}
