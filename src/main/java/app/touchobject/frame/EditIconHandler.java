/*
 * Opens a window-modal editor where the user stacks image adjustments on the icon chosen in a
 * property editor and sees the result live. The adjustments live in the editor's nodes list, so
 * they are shared with the editor and kept after the window closes. Adding or removing one
 * rebuilds the panel list and renders again. Each render starts from a fresh copy of the 128x128
 * source and applies every adjustment in list order, and closing the window asks the editor to
 * refresh its preview.
 */
package app.touchobject.frame;

import app.core.dialogs2.AppPaths;
import app.frames.Messages;
import app.image.adjust.AdjustmentListener;
import app.image.adjust.BlurAdjustment;
import app.image.adjust.ClipCircleAdjustment;
import app.image.adjust.ColorBlendAdjustment;
import app.image.adjust.ColorCircleAdjustment;
import app.image.adjust.ColorOverlayAdjustment;
import app.image.adjust.ImageAdjustment;
import app.state.Notification;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

final class EditIconHandler implements EventHandler<ActionEvent> {
	private final PropertyEditor editor;
	private final Button button;
	/**
	 * These are replaced on every handle call, so one handler can open the window repeatedly.
	 */
	private ImageView preview;
	private VBox list;
	private Image source;

	EditIconHandler(PropertyEditor editor, Button button) {
		this.editor = editor;
		this.button = button;
	}

	@Override
	public final void handle(ActionEvent event) {
		// Creates the shared list on first use so that render and rebuildList can always iterate
		// it.
		if (this.editor.nodes == null) {
			this.editor.nodes = new ArrayList<>();
		}
		// value2 names the icon when it is a non-blank string; otherwise value is used as a
		// string, which is "null" when value is null.
		String name = this.editor.value2 instanceof String && !((String) this.editor.value2).isBlank() ? (String) this.editor.value2
				: String.valueOf(this.editor.value);
		// Only the file name part is kept, placed inside the image directory.
		File file = new File(AppPaths.getImageDirectory(), new File(name).getName());
		// The image is stretched to exactly 128x128 without keeping its ratio. A missing file
		// leaves source null, and render then does nothing.
		this.source = file.exists() ? new Image(file.toURI().toString(), 128, 128, false, true) : null;
		this.preview = new ImageView();
		this.list = new VBox(10);

		Stage stage = new Stage();
		stage.setTitle(Messages.get("TouchObjectFrame.MenuItem_edit_icon"));
		stage.initOwner(this.button.getScene().getWindow());
		stage.initModality(Modality.WINDOW_MODAL);

		// Each new adjustment receives this listener, which gives it a way to trigger a render.
		AdjustmentListener listener = this::render;
		MenuButton add = new MenuButton(Messages.get("General_add"));
		add.getItems().addAll(
				addItem("ImageAdjustment.blur", BlurAdjustment::new, listener),
				addItem("ImageAdjustment.clip_circle", ClipCircleAdjustment::new, listener),
				addItem("ImageAdjustment.color_blend", ColorBlendAdjustment::new, listener),
				addItem("ImageAdjustment.color_circle", ColorCircleAdjustment::new, listener),
				addItem("ImageAdjustment.color_overlay", ColorOverlayAdjustment::new, listener));

		this.list.setPadding(new Insets(10));
		// Events bubbling up from any control inside the panels trigger a render: actions, drags,
		// mouse releases and released keys. This covers changes an adjustment may not report
		// itself.
		this.list.addEventHandler(ActionEvent.ACTION, e -> render());
		this.list.addEventHandler(MouseEvent.MOUSE_DRAGGED, e -> render());
		this.list.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> render());
		this.list.addEventHandler(KeyEvent.KEY_RELEASED, e -> render());
		rebuildList();

		StackPane previewBox = new StackPane(this.preview);
		previewBox.setPadding(new Insets(10));
		previewBox.setStyle("-fx-background-color: #2a2a2a;");
		VBox left = new VBox(10, previewBox, add);
		left.setPadding(new Insets(10));

		BorderPane layout = new BorderPane();
		layout.setLeft(left);
		ScrollPane scroll = new ScrollPane(this.list);
		scroll.setFitToWidth(true);
		layout.setCenter(scroll);

		StackPane root = new StackPane(layout);
		Notification.applyStylesheets(root, stage);
		stage.setScene(new Scene(root, 760, 420));
		// Closing the window, by any means, makes the editor refresh its own preview.
		stage.setOnHidden(e -> this.editor.refreshPreview());
		// Renders once before showing, so the preview opens with any earlier adjustments already
		// applied.
		render();
		stage.show();
	}

	private MenuItem addItem(String key, Function<AdjustmentListener, ImageAdjustment> factory, AdjustmentListener listener) {
		MenuItem item = new MenuItem(Messages.get(key));
		item.setOnAction(e -> {
			// The new adjustment goes to the end of the list, so it is applied after all the
			// others.
			this.editor.nodes.add(factory.apply(listener));
			rebuildList();
			render();
		});
		return item;
	}

	private void rebuildList() {
		// Every row is cleared and rebuilt, so buildPanel runs again for each adjustment on every
		// change.
		this.list.getChildren().clear();
		for (ImageAdjustment adjustment : this.editor.nodes) {
			Button remove = new Button("x");
			remove.setOnAction(e -> {
				// Removes the first list element equal to the adjustment this row was built for.
				this.editor.nodes.remove(adjustment);
				rebuildList();
				render();
			});
			HBox row = new HBox(10, remove, adjustment.buildPanel());
			this.list.getChildren().add(row);
		}
	}

	private void render() {
		if (this.source == null || this.source.isError()) {
			return;
		}
		// Copying the source on every render keeps the effects from piling up between renders.
		// Each adjustment gets the working image together with the unchanged source.
		WritableImage target = new WritableImage(this.source.getPixelReader(), (int) this.source.getWidth(), (int) this.source.getHeight());
		for (ImageAdjustment adjustment : this.editor.nodes) {
			adjustment.applyFilter(target, this.source);
		}
		this.preview.setImage(target);
	}
}
