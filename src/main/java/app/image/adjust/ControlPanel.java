/*
 * Lays out settings controls in horizontal rows stacked vertically. Each add method builds one
 * control, wires its listener and appends it to the current row, while addSeparator puts a
 * separator below and moves on to the next row. Rows are attached only as they are reached, so the
 * constructor's count caps how many appear.
 */
package app.image.adjust;

import app.core.model.ComboItem;
import app.state.ColorUtil;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public final class ControlPanel extends VBox {

	private final HBox[] rows;

	private int row = 0;

	public ControlPanel(int rowCount) {
		super(6);
		setPadding(new Insets(6, 10, 6, 10));
		// At least one row exists even for a count of zero or less.
		rows = new HBox[Math.max(1, rowCount)];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new HBox(8);
			rows[i].setAlignment(Pos.CENTER_LEFT);
		}
		getChildren().add(rows[0]);
	}

	private void add(int size, Region control) {
		// Size 2 fixes the width at 100 and size 3 or more at 160; smaller sizes keep the
		// control's own width.
		if (size >= 2) {
			double width = size == 2 ? 100 : 160;
			control.setPrefWidth(width);
			control.setMinWidth(width);
		}
		rows[row].getChildren().add(control);
	}

	public final void addText(int size, String text, boolean styled) {
		Label label = new Label(text);
		if (styled) {
			label.getStyleClass().add("StandardLabel");
		}
		add(size, label);
	}

	public final void addSlider(int size, int value, int min, int max, int step, ISelectionListener listener) {
		Slider slider = new Slider(min, max, value);
		slider.setMajorTickUnit(step);
		slider.setMinorTickCount(0);
		slider.setBlockIncrement(step);
		slider.setSnapToTicks(true);
		slider.valueProperty().addListener((observable, oldValue, newValue) -> {
			// Values are rounded to the nearest step from min, and the listener fires only when
			// that snapped value changes. For example, with min 0 and step 5, moving from 7.4 to
			// 8.1 turns 5 into 10 and reports 10, while moving from 8.1 to 9.0 reports nothing.
			int snapped = min + (int) Math.round((newValue.doubleValue() - min) / step) * step;
			int previous = min + (int) Math.round((oldValue.doubleValue() - min) / step) * step;
			if (snapped != previous) {
				listener.onSelect(Integer.valueOf(snapped));
			}
		});
		add(size, slider);
	}

	public final void addColorChooser(int size, int argb, ISelectionListener listener) {
		ColorPicker picker = new ColorPicker(ColorUtil.toFxColor(argb));
		picker.setOnAction(event -> {
			if (picker.getValue() != null) {
				listener.onSelect(Integer.valueOf(ColorUtil.toAwtColor(picker.getValue()).getRGB()));
			}
		});
		add(size, picker);
	}

	public final void addComboBox(int size, ComboItem selected, List<ComboItem> items, ISelectionListener listener) {
		ComboBox<ComboItem> combo = new ComboBox<>();
		combo.getStyleClass().add("SettingsComboBox");
		combo.getItems().addAll(items);
		combo.setValue(selected);
		combo.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				listener.onSelect(newValue);
			}
		});
		add(size, combo);
	}

	public final void addSeparator() {
		getChildren().add(new Separator());
		// Once the last row is in use, further separators are still added, but controls keep going
		// into the last row, above those separators.
		if (row < rows.length - 1) {
			row++;
			getChildren().add(rows[row]);
		}
	}
}
