/*
 * An undecorated window lets the user pick a folder from the page manager's folder tree and then
 * imports an archive into that folder. The tree callback writes each selection into selectedPath.
 * Pressing import disables both buttons, copies that path and runs importInto on a daemon
 * background thread. When the import ends, the window closes and the listener gets the result on
 * the JavaFX thread. Pressing cancel calls onCancel before the window closes.
 */
package app.core.pageimport.folderpicker;

import app.core.dialogs2.DynamicTextPanel;
import app.core.model.ImportResult;
import app.core.model.Page;
import app.core.options.FolderNode;
import app.core.options.PageManager;
import app.frames.Messages;
import app.state.Notification;

import java.io.File;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class FolderPickerStage extends Stage {
	private final File archive;
	private final FolderPickerListener listener;
	/**
	 * Empty until the tree reports a selection; importInto reads an empty path as "keep pages
	 * where the archive import put them".
	 */
	private String selectedPath = "";

	public FolderPickerStage(int w, int h, File archive, FolderPickerListener listener) {
		this.archive = archive;
		this.listener = listener;
		initStyle(StageStyle.UNDECORATED);

		StackPane root = new StackPane();
		Notification.applyStylesheets(root, this);

		BorderPane borderPane = new BorderPane();
		VBox paneCenter = new VBox();
		// Leaves 50 pixels of the height for the button row; for example, h = 400 gives a
		// 350-pixel centre pane.
		Notification.setPaneHeight(paneCenter, h - 50);

		Label label = new Label(Messages.getString("PageSelector.select_import_folder"));
		label.setStyle("-fx-text-fill: #ffffff;");
		label.setWrapText(true);
		Notification.setControlWidth(label, w - 20);
		VBox.setMargin(label, new Insets(10, 10, 0, 10));
		paneCenter.getChildren().add(label);

		// Each selection in the tree overwrites selectedPath; the import reads the field only when
		// the button is pressed.
		TreeView<FolderNode> tree = PageManager.getInstance().getFolderTree().createFolderPicker(path -> selectedPath = path);
		VBox.setVgrow(tree, Priority.ALWAYS);
		VBox.setMargin(tree, new Insets(10, 10, 0, 10));
		paneCenter.getChildren().add(tree);
		borderPane.setTop(paneCenter);

		// Each button takes 35% of the width, and the cancel button's left margin is 30% minus 20.
		// For w = 400 the row adds up to the full width: 100 margin + 140 + 10 + 140 + 10 = 400.
		int buttonWidth = (int) (w * 0.35);
		HBox paneBottom = new HBox();
		Notification.setPaneWidth(paneBottom, w);

		Button btnCancel = new Button(Messages.getString("General_cancel"));
		btnCancel.setStyle("-fx-background-color: #333333;" + "-fx-text-fill: #ffffff;");
		btnCancel.setOnAction(event -> {
			listener.onCancel();
			close();
		});
		paneBottom.getChildren().add(btnCancel);
		Notification.setControlWidth(btnCancel, buttonWidth);
		HBox.setMargin(btnCancel, new Insets(0, 10, 10, (int) (w * 0.30) - 20));

		Button btnImport = new Button(Messages.getString("General.import"));
		btnImport.setStyle("-fx-background-color: #708090;" + "-fx-text-fill: #ffffff;");
		btnImport.setOnAction(event -> {
			// Disabling both buttons keeps a second import or a cancel from starting while the
			// worker runs.
			btnImport.setDisable(true);
			btnCancel.setDisable(true);
			// Copying the path before the thread starts fixes the folder as it was at the moment
			// of the click.
			String folder = selectedPath;
			Thread worker = new Thread(() -> {
				ImportResult result = importInto(folder);
				// Closing the stage and notifying the listener are both posted to the JavaFX
				// application thread, because stage and scene state may only be touched there.
				Platform.runLater(() -> {
					close();
					listener.onResult(result);
				});
			}, "Page import");
			// As a daemon, the import thread does not keep the JVM alive if the application exits
			// during an import.
			worker.setDaemon(true);
			worker.start();
		});
		paneBottom.getChildren().add(btnImport);
		Notification.setControlWidth(btnImport, buttonWidth);
		HBox.setMargin(btnImport, new Insets(0, 10, 10, 0));

		borderPane.setBottom(paneBottom);
		root.getChildren().add(borderPane);

		Scene scene = new Scene(root, w, h);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);
	}

	/**
	 * First imports the archive through DynamicTextPanel.importArchive. Then each imported page
	 * whose folder differs, ignoring case, from the chosen one is moved into it as name + ".tml",
	 * and the page list is reloaded once. When no folder was chosen or the result code is 1 or 2,
	 * the result comes back unchanged with no moves and no reload.
	 */
	private ImportResult importInto(String folder) {
		ImportResult result = DynamicTextPanel.importArchive(archive, true, true, true, true, true);
		if (folder.isEmpty() || result.getCode() == 1 || result.getCode() == 2) {
			return result;
		}
		PageManager manager = PageManager.getInstance();
		for (String path : result.getPages()) {
			Page page = manager.getPage(path);
			// Pages the manager cannot find are skipped, and pages already in the chosen folder
			// are left where they are.
			if (page != null && !page.getFolder().equalsIgnoreCase(folder)) {
				manager.movePage(page.getPath(), folder + File.separator + page.getName() + ".tml");
			}
		}
		manager.reloadPages();
		return result;
	}
}
