/*
 * Window-modal picker for images from icon packs: each subfolder of the assets path is a pack
 * listed on the left, and selecting one fills the right pane with a button per image. Clicking an
 * image passes its absolute path to the callback and closes the dialog. Images are gathered
 * recursively, so files from nested folders of a pack appear in one flat grid.
 */
package app.frames;

import app.core.dialogs2.AppPaths;
import app.state.Notification;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public final class ImageDialog extends AppWindow {

	/**
	 * The one grid that showPack clears and refills on each pack change.
	 */
	private final FlowPane icons = new FlowPane(8, 8);
	private final Consumer<String> onSelect;

	public ImageDialog(Stage owner, Consumer<String> onSelect) {
		this.onSelect = onSelect;
		initOwner(owner);
		initModality(Modality.WINDOW_MODAL);

		StackPane root = new StackPane();
		Notification.applyStylesheets(root, this);
		BorderPane layout = new BorderPane();
		BorderPane titleBar = Notification.createTitleBarWithCloseBox(this, Messages.get("TouchObjectFrame.MenuItem_from_icon_pack"));
		attachTitleBar(titleBar);
		layout.setTop(titleBar);

		ListView<File> packs = new ListView<>();
		packs.setCellFactory(lv -> new ListCell<File>() {
			@Override
			protected void updateItem(File item, boolean empty) {
				super.updateItem(item, empty);
				setText(empty || item == null ? null : item.getName());
			}
		});
		packs.setPrefWidth(200);
		// listFiles returns null when the folder is missing or cannot be read, which leaves the
		// pack list empty.
		File[] folders = new File(AppPaths.getAssetsPath()).listFiles(File::isDirectory);
		if (folders != null) {
			// Packs sort by name ignoring case, so "beta" comes before "Gamma".
			Arrays.sort(folders, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
			packs.getItems().addAll(folders);
		}
		// Registered before the select(0) call below, so that first selection already fills the
		// grid.
		packs.getSelectionModel().selectedItemProperty().addListener((o, old, pack) -> showPack(pack));
		layout.setLeft(packs);
		BorderPane.setMargin(packs, new Insets(10));

		icons.setPadding(new Insets(10));
		ScrollPane scroll = new ScrollPane(icons);
		scroll.setFitToWidth(true);
		layout.setCenter(scroll);
		BorderPane.setMargin(scroll, new Insets(10, 10, 10, 0));

		root.getChildren().add(layout);
		setScene(new Scene(root, 760, 520));
		if (!packs.getItems().isEmpty()) {
			// Selecting the first pack shows its images as soon as the dialog opens; with no packs
			// the grid stays empty.
			packs.getSelectionModel().select(0);
		}
	}

	private void showPack(File pack) {
		icons.getChildren().clear();
		// A null pack comes from a cleared selection, and the grid is left empty.
		if (pack == null) {
			return;
		}
		ArrayList<File> files = new ArrayList<>();
		collectImages(pack, files);
		// Sorted by file name alone, so images from different subfolders interleave and files with
		// equal names sit side by side.
		files.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
		for (File file : files) {
			Button button = new Button();
			// Loaded at most 64 by 64 with the aspect ratio kept, smoothed, and in the background
			// so the dialog does not wait for every file.
			button.setGraphic(new ImageView(new Image(file.toURI().toString(), 64, 64, true, true, true)));
			button.setTooltip(new Tooltip(file.getName()));
			button.setStyle("-fx-background-color: transparent;");
			button.setOnAction(e -> {
				onSelect.accept(file.getAbsolutePath());
				close();
			});
			icons.getChildren().add(button);
		}
	}

	private static void collectImages(File folder, ArrayList<File> into) {
		File[] files = folder.listFiles();
		// Null for a folder that cannot be listed; it is skipped instead of failing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-casing makes the extension test ignore case, so "ICON.PNG" matches; files of
			// other types are left out.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				collectImages(file, into);
			} else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".gif")) {
				into.add(file);
			}
		}
	}
}
