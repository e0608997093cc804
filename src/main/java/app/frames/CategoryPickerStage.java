/*
 * Builds a scrollable column of check boxes, one per category, in a window with a draggable title
 * bar and a save and cancel bar.
 */
package app.frames;

import app.core.theme.ThemeManager;
import app.state.Notification;
import app.state.TextFlag;

import java.util.ArrayList;
import java.util.StringJoiner;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/** Lets the user tick the action categories to show; reports the unticked ones as a comma list. */
public final class CategoryPickerStage extends AppWindow {

	public CategoryPickerStage(ArrayList<TextFlag> categories, Consumer<String> onSave) {
		VBox list = new VBox(8);
		list.setPadding(new Insets(16));
		for (TextFlag category : categories) {
			CheckBox box = new CheckBox(category.getText());
			box.setStyle("-fx-text-fill: #ffffff;");
			box.setSelected(category.isFlag());
			// Each tick writes straight into the category object, so the caller's list changes at
			// once; Cancel only closes the window and does not restore earlier flags.
			box.selectedProperty().addListener((o, was, is) -> category.setFlag(is));
			list.getChildren().add(box);
		}
		ScrollPane scroll = new ScrollPane(list);
		scroll.setFitToWidth(true);
		// Transparent backgrounds let the window behind the list show through the scroll pane.
		scroll.setStyle("-fx-background-color: transparent; -fx-background: transparent;");

		BorderPane layout = new BorderPane(scroll);
		BorderPane titleBar = Notification.createTitleBar(this, Messages.get("Tooltip.show_hide_categories"));
		attachTitleBar(titleBar);
		layout.setTop(titleBar);
		layout.setBottom(Notification.createSaveCancelBar(e -> {
			// Save joins the texts of unticked categories with commas: A ticked with B and C
			// unticked gives "B,C", and all ticked gives an empty string.
			StringJoiner hidden = new StringJoiner(",");
			for (TextFlag category : categories) {
				if (!category.isFlag()) {
					hidden.add(category.getText());
				}
			}
			onSave.accept(hidden.toString());
			close();
		}, e -> close()));

		StackPane root = new StackPane(layout);
		Notification.applyStylesheets(root, this);
		root.setStyle(ThemeManager.getInstance().getStyle());
		setScene(new Scene(root, 320, 420));
	}
}
