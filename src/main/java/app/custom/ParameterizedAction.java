/*
 * Getters read properties through text, which turns an absent or null value into "". The colour
 * overrides use a stored hex colour when its key is present and the inherited colour otherwise.
 * Every other setter simply writes one property.
 */
package app.custom;

import app.core.actions.Action;
import app.state.ColorUtil;

import java.awt.Color;
import java.util.ArrayList;

/** An action a plug-in offers; the plug-in's id, the action's id, format and data fields travel in the property bag. */
public class ParameterizedAction extends Action {

	public void setId(String id) {
		setProperty("kId", id);
	}

	public String getId() {
		return text("kId");
	}

	public void setPluginId(String pluginId) {
		setProperty("kPluginId", pluginId);
	}

	public String getSourceId() {
		return text("kPluginId");
	}

	public void setCategoryId(String categoryId) {
		setProperty("kCategoryId", categoryId);
	}

	public void setSubCategory(String subCategory) {
		setProperty("kSubCategory", subCategory);
	}

	public void setName(String name) {
		setProperty("kName", name);
	}

	public String getName() {
		return text("kName");
	}

	public void setKind(int kind) {
		setProperty("kKind", kind);
	}

	public void setFormat(String format) {
		setProperty("kFormat", format);
	}

	public void setDescription(String description) {
		setProperty("kDescription", description);
	}

	public void setPrimaryColor(Color color) {
		// Stored as the text ColorUtil.toHex produces. getBackgroundColor parses it back with
		// Color.decode, which throws NumberFormatException for text it cannot read.
		setProperty("kPrimaryColor", ColorUtil.toHex(color));
	}

	public void setSecondaryColor(Color color) {
		setProperty("kSecondaryColor", ColorUtil.toHex(color));
	}

	public void setLineCount(int lineCount) {
		setProperty("kLineCount", lineCount);
	}

	public void setHasHold(boolean hasHold) {
		// Written under the key kIsOnHoldReady.
		setProperty("kIsOnHoldReady", hasHold);
	}

	public void setDataList(ArrayList<?> data) {
		setProperty("kDataList", data);
	}

	public void setExtraList(ArrayList<?> extra) {
		setProperty("kExtraList", extra);
	}

	/** Left padding of the action's labels in pixels, -1 for the default. */
	public int getIndent() {
		Object indent = getProperty("kIndent");
		// Only an Integer counts; a missing value or any other type, such as the String "12",
		// gives -1.
		return indent instanceof Integer ? (Integer) indent : -1;
	}

	@Override
	public Color getBackgroundColor() {
		// Presence of the key decides, not its content; without it the inherited background colour
		// is used.
		return hasProperty("kPrimaryColor") ? Color.decode(text("kPrimaryColor")) : super.getBackgroundColor();
	}

	@Override
	public Color getTextColor() {
		return hasProperty("kSecondaryColor") ? Color.decode(text("kSecondaryColor")) : super.getTextColor();
	}

	private String text(String key) {
		Object value = getProperty(key);
		// Absent keys read as "", so getId, getSourceId and getName never return null.
		return value != null ? value.toString() : "";
	}
}
