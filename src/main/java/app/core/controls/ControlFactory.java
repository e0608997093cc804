/*
 * Static helpers that build labeled settings rows: a toggle, a number spinner, a color picker and
 * a column of buttons. Each row is appended to a parent VBox with a 10-pixel top margin. Each
 * helper except the button builder returns its control for the caller to wire. Labels wrap and get
 * the row width minus room for the control beside them.
 */
package app.core.controls;

import app.core.editor.NumberSpinner;
import app.core.editor.ToggleListener;
import app.core.editor.ToggleSwitch;
import app.core.editor.ValueChangeListener;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.state.ColorUtil;
import app.state.Mouse;
import app.state.Notification;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public final class ControlFactory {

	private ControlFactory() {
	}

	private static Label createLabel(String text, int width) {
		Label label = new Label(text);
		label.getStyleClass().add("StandardLabel");
		label.setWrapText(true);
		Notification.setControlWidth(label, width);
		return label;
	}

	public static ToggleSwitch createToggle(VBox parent, int width, String text, ToggleListener listener) {
		HBox row = new HBox();
		// Leaves 60 pixels beside the label for the switch.
		Label label = createLabel(text, width - 60);
		HBox.setMargin(label, new Insets(4, 10, 0, 10));
		ToggleSwitch toggle = new ToggleSwitch(listener);
		HBox.setMargin(toggle, new Insets(8, 0, 0, 0));
		row.getChildren().addAll(label, toggle);
		parent.getChildren().add(row);
		VBox.setMargin(row, new Insets(10, 0, 0, 0));
		return toggle;
	}

	public static NumberSpinner createSpinner(VBox parent, String text, int width, int min, int max, int step, int value, int scale,
			ValueChangeListener listener) {
		BorderPane row = new BorderPane();
		Notification.setPaneWidth(row, width);
		// Leaves 110 pixels for the spinner on the right.
		Label label = createLabel(text, width - 110);
		BorderPane.setMargin(label, new Insets(4, 10, 0, 10));
		row.setLeft(label);
		// A scale above 1 selects the scaled constructor; 0 or 1 uses the plain one.
		NumberSpinner spinner = scale > 1 ? new NumberSpinner(min, max, step, value, scale) : new NumberSpinner(min, max, step, value);
		spinner.setValueListener(listener);
		row.setRight(spinner);
		parent.getChildren().add(row);
		VBox.setMargin(row, new Insets(10, 0, 0, 0));
		return spinner;
	}

	public static ColorPicker createColorPicker(VBox parent, int width, String text, EventHandler<ActionEvent> onChange, Stage owner) {
		BorderPane row = new BorderPane();
		Notification.setPaneWidth(row, width);
		// Leaves 120 pixels for the picker on the right.
		Label label = createLabel(text, width - 120);
		BorderPane.setMargin(label, new Insets(4, 10, 0, 10));
		row.setLeft(label);
		ColorPicker picker = new ColorPicker();
		picker.setStyle(ThemeManager.getInstance().getPanelStyle());
		picker.setOnAction(onChange);
		// A right click opens a menu with Copy and one paste item per saved color. Other buttons
		// are left to the picker.
		picker.setOnMouseClicked(e -> {
			if (e.getButton() != MouseButton.SECONDARY) {
				return;
			}
			ContextMenu menu = new ContextMenu();
			menu.getStyleClass().add("GenericContextMenu");
			menu.setStyle(ThemeManager.getInstance().getContextMenuStyle());
			MenuItem copy = new MenuItem("Copy");
			copy.setOnAction(ev -> ColorUtil.copyColor(picker.getValue()));
			menu.getItems().add(copy);
			// The separator appears only when saved colors follow Copy.
			if (!ColorUtil.getSavedColors().isEmpty()) {
				menu.getItems().add(new SeparatorMenuItem());
			}
			for (Color color : ColorUtil.getSavedColors()) {
				String hex = ColorUtil.toHex(color);
				MenuItem paste = new MenuItem(Messages.get("General.paste") + " " + hex);
				HBox swatch = new HBox();
				Notification.setPaneSize(swatch, 16, 16);
				swatch.setStyle("-fx-background-color: " + hex);
				paste.setGraphic(swatch);
				// After setting the value, onChange receives the menu item's event.
				paste.setOnAction(ev -> {
					picker.setValue(color);
					onChange.handle(ev);
				});
				menu.getItems().add(paste);
			}
			menu.show(owner, Mouse.getMouseX(), Mouse.getMouseY());
			// Consumed, so the right click goes no further once the menu is shown.
			e.consume();
		});
		row.setRight(picker);
		parent.getChildren().add(row);
		VBox.setMargin(row, new Insets(10, 0, 0, 0));
		return picker;
	}

	public static void createActionButtons(VBox parent, int spacing, String text, int width, int buttonWidth, ArrayList<String> labels,
			BiConsumer<Integer, ActionEvent> onClick) {
		VBox box = new VBox(spacing);
		box.getChildren().add(createLabel(text, width));
		for (int i = 0; i < labels.size(); i++) {
			// Copied to a local so each lambda keeps its own index; the third button reports 2.
			int index = i;
			Button button = new Button(labels.get(i));
			button.getStyleClass().add("panelButton");
			button.setStyle(ThemeManager.getInstance().getPanelStyle());
			Notification.setControlWidth(button, buttonWidth);
			button.setOnAction(e -> onClick.accept(index, e));
			box.getChildren().add(button);
		}
		parent.getChildren().add(box);
		// The button column also gets a 10-pixel left margin, unlike the other rows.
		VBox.setMargin(box, new Insets(10, 0, 0, 10));
	}
}
