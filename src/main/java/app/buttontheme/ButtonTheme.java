/*
 * Holds a button's look (background colours, visibility, rounded corners, text colour, alignment,
 * vertical position, offsets, font and size) plus a shouldApply flag, and converts it to and from
 * a JSONObject. The add* methods each append a label-and-control row to the caller's VBox. Each
 * row seeds its control from the current field and registers a listener that writes the chosen
 * value back into the field and redraws one shared ButtonPreview. That preview is assigned only in
 * addPreview, so addPreview has to run before any row listener fires.
 */
package app.buttontheme;

import app.core.editor.ButtonPreview;
import app.core.editor.NumberSpinner;
import app.core.editor.ToggleSwitch;
import app.core.fonts.FontFamilyProvider;
import app.core.model.ComboItem;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.DesktopUtils;
import app.state.Notification;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public final class ButtonTheme {
	
	/**
	 * Width value given to every row container; colour pickers, ComboItem combos and spinners are
	 * given panelHeight instead.
	 */
	private int panelWidth;
	
	private int panelHeight;
	
	/**
	 * Side of the square preview, set in the constructor as 150 * 0.75 = 112.5, which the int cast
	 * truncates to 112.
	 */
	private int previewSize;
	
	private int backgroundColor1;
	
	private int backgroundColor2;
	
	private boolean roundedCorners;
	
	private boolean backgroundVisible;
	
	/**
	 * Holds the id of an addTextAlignmentCombo entry: 4 is left, 5 is center, 6 is right.
	 */
	private int textAlignment;
	
	private int textColor;
	
	private double textVerticalOffset;
	
	private double textHorizontalOffset;
	
	/**
	 * Holds the id of an addTextPositionCombo entry: 1 is top, 2 is middle, 3 is bottom.
	 */
	private int textPosition;
	
	private String textFontFamily;
	
	/**
	 * The value -1 stands for the Auto entry of addTextSizeCombo; any other value set through that
	 * combo lies between 6 and 100.
	 */
	private int textSize;
	
	/**
	 * Null until addPreview runs, and refreshPreview dereferences it.
	 */
	private ButtonPreview preview;
	
	/**
	 * Not passed to refreshPreview by its toggle; it is false for a new theme but true when
	 * fromJson finds no key for it.
	 */
	private boolean shouldApply;
	
	public ButtonTheme() {
		this.panelWidth = 380;
		this.panelHeight = 150;
		this.previewSize = (int)(this.panelHeight * 0.75D);

		this.backgroundColor1 = -1;
		this.backgroundColor2 = -1;
		this.roundedCorners = false;
		this.backgroundVisible = true;

		// The values 5 and 2 pick the center and middle entries of the alignment and position
		// combos, and textSize -1 is shown as Auto.
		this.textAlignment = 5;
		this.textColor = -1;
		this.textVerticalOffset = 1.0D;
		this.textHorizontalOffset = 1.0D;
		this.textPosition = 2;
		this.textFontFamily = "Default";
		this.textSize = -1;

		this.shouldApply = false;
	}

	/**
	 * A null object yields the constructor defaults. Absent keys take org.json's opt fallbacks (0,
	 * false, NaN, empty) rather than the constructor values, so an empty object gives alignment 0
	 * and position 0, ids that no combo entry carries; only shouldApply has an explicit fallback,
	 * true. The panel sizes are not read and keep their constructor values.
	 */
	public static ButtonTheme fromJson(JSONObject json) {
		ButtonTheme theme = new ButtonTheme();
		if (json == null) {
			return theme;
		}
		theme.backgroundColor1 = json.optInt("backgroundColor1");
		theme.backgroundColor2 = json.optInt("backgroundColor2");
		theme.roundedCorners = json.optBoolean("backgroundRoundedCorners");
		theme.backgroundVisible = json.optBoolean("backgroundVisible");
		theme.textAlignment = json.optInt("textAlignment");
		theme.textPosition = json.optInt("textPosition");
		theme.textColor = json.optInt("textColor");
		theme.textVerticalOffset = json.optDouble("textVerticalOffset");
		theme.textHorizontalOffset = json.optDouble("textHorizontalOffset");
		theme.textFontFamily = json.optString("textFontFamily");
		theme.textSize = json.optInt("textSize");
		theme.shouldApply = json.optBoolean("shouldApply", true);
		return theme;
	}

	/**
	 * Writes the same twelve keys that fromJson reads, storing roundedCorners under
	 * backgroundRoundedCorners; the panel sizes and the preview are not written.
	 */
	public final JSONObject toJson() {
		JSONObject ordered = new JSONObject();
		ordered.put("backgroundColor1", this.backgroundColor1);
		ordered.put("backgroundColor2", this.backgroundColor2);
		ordered.put("backgroundRoundedCorners", this.roundedCorners);
		ordered.put("backgroundVisible", this.backgroundVisible);
		ordered.put("textAlignment", this.textAlignment);
		ordered.put("textPosition", this.textPosition);
		ordered.put("textColor", this.textColor);
		ordered.put("textVerticalOffset", this.textVerticalOffset);
		ordered.put("textHorizontalOffset", this.textHorizontalOffset);
		ordered.put("textFontFamily", this.textFontFamily);
		ordered.put("textSize", this.textSize);
		ordered.put("shouldApply", this.shouldApply);
		// Every call also prints the serialized object to standard error.
		System.err.println("Button Theme JSON: " + ordered.toString());
		return ordered;
	}

	public final void setTextAlignment(int i) {
		this.textAlignment = i;
	}

	public final int getTextAlignment() {
		return this.textAlignment;
	}

	public final void setTextPosition(int i) {
		this.textPosition = i;
	}

	public final int getTextPosition() {
		return this.textPosition;
	}

	public final void setBackgroundColor1(int i) {
		this.backgroundColor1 = i;
	}

	public final void setBackgroundColor2(int i) {
		this.backgroundColor2 = i;
	}

	public final int getBackgroundColor1() {
		return this.backgroundColor1;
	}

	public final int getBackgroundColor2() {
		return this.backgroundColor2;
	}

	public final void setRoundedCorners(boolean v) {
		this.roundedCorners = v;
	}

	public final boolean isRoundedCorners() {
		return this.roundedCorners;
	}

	public final void setTextColor(int i) {
		this.textColor = i;
	}

	public final int getTextColor() {
		return this.textColor;
	}

	public final double getTextVerticalOffset() {
		return this.textVerticalOffset;
	}

	public final void setTextVerticalOffset(double d) {
		this.textVerticalOffset = d;
	}

	public final double getTextHorizontalOffset() {
		return this.textHorizontalOffset;
	}

	public final void setTextHorizontalOffset(double d) {
		this.textHorizontalOffset = d;
	}

	/**
	 * backgroundVisible and textSize have no setter, so they change only through fromJson or their
	 * editor rows.
	 */
	public final boolean isBackgroundVisible() {
		return this.backgroundVisible;
	}

	public final String getTextFontFamily() {
		return this.textFontFamily;
	}

	public final void setTextFontFamily(String s) {
		this.textFontFamily = s;
	}

	public final int getTextSize() {
		return this.textSize;
	}

	public final boolean isShouldApply() {
		return this.shouldApply;
	}

	/**
	 * The handler turns the JavaFX colour into a packed int through ColorUtil and getRGB, stores
	 * it and redraws; a cleared (null) value is skipped. ComboBoxBase fires its action when the
	 * value property changes, so the setValue below can already redraw, which needs addPreview to
	 * have run.
	 */
	public final ColorPicker addBackgroundColor1Picker(VBox vBox) {
		ColorPicker defaultColorChooser = this.createColorRow(vBox, Messages.get("General.background"));
		defaultColorChooser.setOnAction(actionEvent -> {
			if (defaultColorChooser.getValue() == null) return;
			this.backgroundColor1 = ColorUtil.toAwtColor(defaultColorChooser.getValue()).getRGB();
			this.refreshPreview();
		});
		defaultColorChooser.setValue(ColorUtil.toFxColor(this.backgroundColor1));
		return defaultColorChooser;
	}

	/**
	 * Twin of addBackgroundColor1Picker for backgroundColor2, except that its row label is empty.
	 */
	public final ColorPicker addBackgroundColor2Picker(VBox vBox) {
		ColorPicker defaultColorChooser = this.createColorRow(vBox, "");
		defaultColorChooser.setOnAction(actionEvent -> {
			if (defaultColorChooser.getValue() == null) return;
			this.backgroundColor2 = ColorUtil.toAwtColor(defaultColorChooser.getValue()).getRGB();
			this.refreshPreview();
		});
		defaultColorChooser.setValue(ColorUtil.toFxColor(this.backgroundColor2));
		return defaultColorChooser;
	}

	/**
	 * Shared colour row layout: a label on the left, a styled picker on the right, and the row
	 * appended to the pane with 20 px side margins. The caller attaches the handler and sets the
	 * first value.
	 */
	private ColorPicker createColorRow(Pane pane, String labelText) {
		BorderPane borderPane = new BorderPane();
		Notification.setWidth(borderPane, this.panelWidth);
		Label label = new Label(labelText);
		label.getStyleClass().add("StandardLabel");
		borderPane.setLeft(label);
		BorderPane.setMargin(label, new Insets(4.0D, 10.0D, 0.0D, 0.0D));
		ColorPicker colorPicker = new ColorPicker();
		colorPicker.setStyle("-fx-background-color: #2a2a2a;" +
			"-fx-background-radius: 10 10 10 10;" +
			"-fx-border-width: 1px;" +
			"-fx-border-color: #666666;" +
			"-fx-border-radius: 10;" +
			"-fx-pref-height: 26px;" +
			"-fx-font-size: 13px;" +
			"-fx-text-fill: #ffffff;");
		// The picker is given panelHeight (150) rather than panelWidth as its width value, like
		// the spinner and ComboItem combo rows.
		Notification.setWidth(colorPicker, this.panelHeight);
		HBox.setMargin(colorPicker, new Insets(2.0D, 0.0D, 0.0D, 0.0D));
		borderPane.setRight(colorPicker);
		pane.getChildren().add(borderPane);
		VBox.setMargin(borderPane, new Insets(0.0D, 20.0D, 0.0D, 20.0D));
		return colorPicker;
	}

	/**
	 * The listener stores the switch state and redraws, and setOn then seeds the switch from the
	 * field.
	 */
	public final ToggleSwitch addBackgroundVisibleToggle(VBox vBox) {
		ToggleSwitch switchBox = this.createToggleRow(vBox, Messages.get("Slider.label_background_visibility"));
		switchBox.setListener(v -> {
			this.backgroundVisible = v;
			this.refreshPreview();
		});
		switchBox.setOn(this.backgroundVisible);
		return switchBox;
	}

	public final ToggleSwitch addRoundedCornersToggle(VBox vBox) {
		ToggleSwitch switchBox = this.createToggleRow(vBox, Messages.get("TouchObjectFrame.Checkbox_label_rounded_corner"));
		switchBox.setListener(v -> {
			this.roundedCorners = v;
			this.refreshPreview();
		});
		switchBox.setOn(this.roundedCorners);
		return switchBox;
	}

	/**
	 * The switch starts with a no-op callback; the callers install their real listener through
	 * setListener.
	 */
	private ToggleSwitch createToggleRow(Pane pane, String labelText) {
		BorderPane borderPane = new BorderPane();
		Notification.setWidth(borderPane, this.panelWidth);
		Label label = new Label(labelText);
		label.getStyleClass().add("StandardLabel");
		borderPane.setLeft(label);
		BorderPane.setMargin(label, new Insets(4.0D, 10.0D, 0.0D, 0.0D));
		ToggleSwitch toggleSwitch = new ToggleSwitch(b -> {});
		HBox.setMargin(toggleSwitch, new Insets(2.0D, 0.0D, 0.0D, 0.0D));
		borderPane.setRight(toggleSwitch);
		pane.getChildren().add(borderPane);
		VBox.setMargin(borderPane, new Insets(0.0D, 20.0D, 0.0D, 20.0D));
		return toggleSwitch;
	}

	public final ColorPicker addTextColorPicker(VBox vBox) {
		ColorPicker defaultColorChooser = this.createColorRow(vBox, Messages.get("PluginVisualsChangeAction.change_type_button_text_color"));
		defaultColorChooser.setOnAction(actionEvent -> {
			if (defaultColorChooser.getValue() == null) return;
			this.textColor = ColorUtil.toAwtColor(defaultColorChooser.getValue()).getRGB();
			this.refreshPreview();
		});
		defaultColorChooser.setValue(ColorUtil.toFxColor(this.textColor));
		return defaultColorChooser;
	}

	/**
	 * The ids 4, 5 and 6 are the values textAlignment stores. The listener is registered inside
	 * createObjectComboRow before setValue runs, so seeding the combo with the entry
	 * DesktopUtils.findById returns for the current id changes the selection. For example
	 * textAlignment 5 selects center, and the listener writes 5 back and redraws.
	 */
	public final void addTextAlignmentCombo(VBox vBox) {
		ArrayList<ComboItem> data = new ArrayList<>();
		data.add(new ComboItem(4, Messages.get("TextAlignment.left")));
		data.add(new ComboItem(5, Messages.get("TextAlignment.center")));
		data.add(new ComboItem(6, Messages.get("TextAlignment.right")));
		ComboBox<ComboItem> comboBox = this.createObjectComboRow(vBox, Messages.get("Slider.label_text_alignment"), data, (observableValue, comboItem, t1) -> {
			this.textAlignment = t1.getId();
			this.refreshPreview();
		});
		comboBox.setValue(DesktopUtils.findById(this.textAlignment, data));
	}

	/**
	 * Works like addTextAlignmentCombo with ids 1 to 3. For example, the default 2 selects middle.
	 */
	public final void addTextPositionCombo(VBox vBox) {
		ArrayList<ComboItem> data = new ArrayList<>();
		data.add(new ComboItem(1, Messages.get("TextAlignment.top")));
		data.add(new ComboItem(2, Messages.get("TextAlignment.middle")));
		data.add(new ComboItem(3, Messages.get("TextAlignment.bottom")));
		ComboBox<ComboItem> comboBox = this.createObjectComboRow(vBox, Messages.get("Text.vertical_alignment"), data, (observableValue, comboItem, t1) -> {
			this.textPosition = t1.getId();
			this.refreshPreview();
		});
		comboBox.setValue(DesktopUtils.findById(this.textPosition, data));
	}

	/**
	 * Unlike the colour, toggle and spinner row builders, this one attaches the selection listener
	 * itself, and does so only when one is given, before the caller sets a value. Drop-down
	 * entries are drawn by ThemeItemCell.
	 */
	private ComboBox<ComboItem> createObjectComboRow(Pane pane, String labelText, ArrayList<ComboItem> items, ChangeListener<ComboItem> listener) {
		BorderPane borderPane = new BorderPane();
		Notification.setWidth(borderPane, this.panelWidth);
		Label label = new Label(labelText);
		label.getStyleClass().add("StandardLabel");
		borderPane.setLeft(label);
		BorderPane.setMargin(label, new Insets(4.0D, 10.0D, 0.0D, 0.0D));
		ComboBox<ComboItem> comboBox = new ComboBox<>();
		comboBox.getStyleClass().add("SettingsComboBox");
		comboBox.setCellFactory(comboBoxListCell -> new ThemeItemCell(this));
		Notification.setWidth(comboBox, this.panelHeight);
		VBox.setMargin(borderPane, new Insets(0.0D, 20.0D, 0.0D, 20.0D));
		comboBox.getItems().addAll(items);
		if (listener != null) {
			comboBox.getSelectionModel().selectedItemProperty().addListener(listener);
		}
		borderPane.setRight(comboBox);
		pane.getChildren().add(borderPane);
		return comboBox;
	}

	/**
	 * The spinner listener's first argument becomes the offset, followed by a redraw; setValue
	 * then seeds the spinner from the field.
	 */
	public final void addTextVerticalOffsetSlider(VBox vBox) {
		NumberSpinner spinner = this.createSliderRow(vBox, Messages.get("Global.text_vertical_offset"), 0, 50, 1, 4);
		spinner.setValueListener((v1, v2) -> {
			this.textVerticalOffset = v1;
			this.refreshPreview();
		});
		spinner.setValue(this.textVerticalOffset);
	}

	/**
	 * Same as the vertical slider, but writes textHorizontalOffset.
	 */
	public final void addTextHorizontalOffsetSlider(VBox vBox) {
		NumberSpinner spinner = this.createSliderRow(vBox, Messages.get("Global.text_horizontal_offset"), 0, 50, 1, 4);
		spinner.setValueListener((v1, v2) -> {
			this.textHorizontalOffset = v1;
			this.refreshPreview();
		});
		spinner.setValue(this.textHorizontalOffset);
	}

	private NumberSpinner createSliderRow(Pane pane, String labelText, int min, int max, int step, int decimals) {
		BorderPane borderPane = new BorderPane();
		Notification.setWidth(borderPane, this.panelWidth);
		Label label = new Label(labelText);
		label.getStyleClass().add("StandardLabel");
		borderPane.setLeft(label);
		BorderPane.setMargin(label, new Insets(4.0D, 10.0D, 0.0D, 0.0D));
		// the range parameters are not used; the spinner always gets the same range
		NumberSpinner numberSpinner = new NumberSpinner(0, 50, 1, 4);
		numberSpinner.setColors("#333333", "#666666");
		Notification.setWidth(numberSpinner, this.panelHeight);
		HBox.setMargin(numberSpinner, new Insets(2.0D, 0.0D, 0.0D, 0.0D));
		borderPane.setRight(numberSpinner);
		pane.getChildren().add(borderPane);
		VBox.setMargin(borderPane, new Insets(0.0D, 20.0D, 0.0D, 20.0D));
		return numberSpinner;
	}

	/**
	 * Builds a square box with a side of panelHeight (150) that holds a ButtonPreview with a side
	 * of previewSize (112). It then draws once from the current fields. This is the only place
	 * preview is assigned.
	 */
	public final void addPreview(VBox vBox) {
		BorderPane borderPane = new BorderPane();
		Notification.setWidth(borderPane, this.panelWidth);
		Label label = new Label(Messages.get("General.preview"));
		label.getStyleClass().add("StandardLabel");
		borderPane.setLeft(label);
		BorderPane.setMargin(label, new Insets(4.0D, 10.0D, 0.0D, 0.0D));
		StackPane pane = new StackPane();
		Notification.setHeight(pane, this.panelHeight);
		Notification.setWidth(pane, this.panelHeight);
		this.preview = new ButtonPreview();
		this.preview.setPrefSize(this.previewSize, this.previewSize);
		Notification.setHeight(this.preview, this.previewSize);
		Notification.setWidth(this.preview, this.previewSize);
		pane.getChildren().add(this.preview);
		borderPane.setRight(pane);
		vBox.getChildren().add(borderPane);
		VBox.setMargin(borderPane, new Insets(0.0D, 20.0D, 0.0D, 20.0D));
		this.refreshPreview();
	}

	/**
	 * Passes the whole theme and the square size on every change, so the preview reads all fields
	 * each time.
	 */
	private void refreshPreview() {
		this.preview.update(this, this.previewSize, this.previewSize);
	}

	/**
	 * The items come from FontFamilyProvider. The listener reads comboBox.getValue() instead of
	 * its new-value argument, and the setValue after it is registered can trigger one redraw.
	 */
	public final void addFontCombo(VBox vBox) {
		ComboBox<String> comboBox = this.createStringComboRow(vBox, Messages.get("Global.font"), FontFamilyProvider.getFontFamilies());
		comboBox.getSelectionModel().selectedItemProperty().addListener((observableValue, s, t1) -> {
			this.textFontFamily = comboBox.getValue();
			this.refreshPreview();
		});
		comboBox.setValue(this.textFontFamily);
	}

	/**
	 * The list holds Auto followed by 6 through 100, since the loop stops before 101, which makes
	 * 96 entries. The listener maps any entry containing Auto to -1 and parses the rest, so
	 * choosing 24 stores 24. setValue maps -1 back to Auto, and textSize 14 selects 14.
	 */
	public final void addTextSizeCombo(VBox vBox) {
		ArrayList<String> values = new ArrayList<>();
		values.add("Auto");
		for (int value = 6; value < 101; value++) {
			values.add(String.valueOf(value));
		}
		ComboBox<String> comboBox = this.createStringComboRow(vBox, Messages.get("SettingsFrame.Label_text_size"), values);
		comboBox.getSelectionModel().selectedItemProperty().addListener((observableValue, s, t1) -> {
			this.textSize = t1.contains("Auto")
				? -1
				: Integer.parseInt(t1);
			this.refreshPreview();
		});
		comboBox.setValue(this.textSize == -1 ? "Auto" : ("" + this.textSize));
	}

	/**
	 * Unlike createObjectComboRow, it sets no width value and adds no listener; the caller
	 * registers its listener and then sets the value. Drop-down entries are drawn by
	 * ThemeStringCell.
	 */
	private ComboBox<String> createStringComboRow(VBox vBox, String labelText, ArrayList<String> values) {
		BorderPane borderPane = new BorderPane();
		Notification.setWidth(borderPane, this.panelWidth);
		Label label = new Label(labelText);
		label.getStyleClass().add("StandardLabel");
		borderPane.setLeft(label);
		BorderPane.setMargin(label, new Insets(4.0D, 10.0D, 0.0D, 0.0D));
		ComboBox<String> comboBox = new ComboBox<>();
		comboBox.getStyleClass().add("SettingsComboBox");
		comboBox.setCellFactory(stringListView -> new ThemeStringCell(this));
		comboBox.getItems().addAll(values);
		borderPane.setRight(comboBox);
		vBox.getChildren().add(borderPane);
		VBox.setMargin(borderPane, new Insets(0.0D, 20.0D, 0.0D, 20.0D));
		return comboBox;
	}

	/**
	 * Builds its row inline, and the constructor callback only stores the flag without calling
	 * refreshPreview.
	 */
	public final ToggleSwitch addShouldApplyToggle(VBox vBox) {
		BorderPane borderPane = new BorderPane();
		Notification.setWidth(borderPane, this.panelWidth);
		Label label = new Label(Messages.get("PremadeControls.label_should_apply_for_this_theme"));
		label.getStyleClass().add("StandardLabel");
		borderPane.setLeft(label);
		BorderPane.setMargin(label, new Insets(4.0D, 10.0D, 0.0D, 0.0D));
		ToggleSwitch toggleSwitch = new ToggleSwitch(v -> this.shouldApply = v);
		toggleSwitch.setOn(this.shouldApply);
		HBox.setMargin(toggleSwitch, new Insets(2.0D, 0.0D, 0.0D, 0.0D));
		borderPane.setRight(toggleSwitch);
		vBox.getChildren().add(borderPane);
		VBox.setMargin(borderPane, new Insets(0.0D, 20.0D, 0.0D, 20.0D));
		return toggleSwitch;
	}
}
