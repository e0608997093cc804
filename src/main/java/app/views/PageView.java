/*
 * Wraps one page-upgrade definition in JSON and keeps its parameter values as strings keyed by
 * field key. Values start from each field's default, may be overlaid from a JSON string, and are
 * edited through controls built into the VBox given to show; the controls write changes straight
 * back, and getParameters returns the current map as JSON.
 */
package app.views;

import app.state.ColorUtil;

import javafx.geometry.Insets;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageView {
	private final JSONObject definition;
	private JSONObject parameters = new JSONObject();
	private VBox box;

	PageView(JSONObject definition) {
		this.definition = definition;
		initialize();
	}

	public int getGuId() {
		return definition.getInt("id");
	}

	public String getName() {
		return definition.getString("name");
	}

	public void initialize() {
		parameters = new JSONObject();
		JSONArray fields = definition.optJSONArray("parameters");
		// A definition without a parameters array leaves the map empty; a field without a default
		// gets an empty string.
		for (int i = 0; fields != null && i < fields.length(); i++) {
			parameters.put(fields.getJSONObject(i).getString("key"), fields.getJSONObject(i).optString("default", ""));
		}
	}

	public void setParameters(String json) {
		if (json == null || json.isBlank()) {
			return;
		}
		// Incoming values are merged over the current ones and stored as strings, so 5 becomes
		// "5"; keys the definition does not list are kept as well.
		JSONObject values = new JSONObject(json);
		for (String key : values.keySet()) {
			parameters.put(key, values.get(key).toString());
		}
	}

	public String getParameters() {
		return parameters.toString();
	}

	public DialogContent getInfoContent() {
		DialogContent content = new DialogContent(-1, getName());
		content.message = definition.optString("description", "");
		return content;
	}

	public void show(VBox box, int scope, Stage owner) {
		this.box = box;
		build();
	}

	private void build() {
		// Clearing first lets updateView rebuild without duplicating controls.
		box.getChildren().clear();
		JSONArray fields = definition.optJSONArray("parameters");
		for (int i = 0; fields != null && i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			String key = field.getString("key");
			Label label = new Label(field.optString("label", key));
			label.getStyleClass().add("StandardLabel");
			box.getChildren().add(label);
			VBox.setMargin(label, new Insets(5, 0, 0, 10));
			if (field.optString("type").equals("color")) {
				// A field with no value opens on black, and each choice is stored back as a hex
				// string.
				ColorPicker picker = new ColorPicker(ColorUtil.toColor(parameters.optString(key, "#000000")));
				picker.setOnAction(e -> parameters.put(key, ColorUtil.toHex(picker.getValue())));
				box.getChildren().add(picker);
				VBox.setMargin(picker, new Insets(0, 0, 0, 10));
			} else {
				TextField input = new TextField(parameters.optString(key, ""));
				input.getStyleClass().add("StandardTextfield");
				input.textProperty().addListener((obs, oldValue, newValue) -> parameters.put(key, newValue));
				box.getChildren().add(input);
				VBox.setMargin(input, new Insets(0, 10, 0, 10));
			}
		}
	}

	public void buildSettingsView(VBox box, int scope, Stage owner) {
		show(box, scope, owner);
	}

	public void updateView() {
		// Does nothing until show has supplied a box.
		if (box != null) {
			build();
		}
	}
}
