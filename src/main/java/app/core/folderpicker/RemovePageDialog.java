/*
 * Undecorated dialog that asks for a name, a choice between page and folder, and a parent folder
 * picked from the page manager's folder tree. The tree's selection callback keeps the chosen path
 * in selectedPath. Add validates the trimmed name, passes name and path to the PageCreateListener
 * through onCreatePage or onCreateFolder depending on the radio choice, then closes. Cancel closes
 * without calling the listener.
 */
package app.core.folderpicker;

import app.core.options.FolderNode;
import app.core.options.PageManager;
import app.frames.Messages;
import app.state.Notification;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class RemovePageDialog extends Stage {
	/**
	 * A name may not contain any of these characters: backslash, slash, colon, asterisk, question
	 * mark, double quote, angle brackets or pipe.
	 */
	private static final String INVALID_NAME_CHARACTERS = "\\/:*?\"<>|";

	/**
	 * The folder tree updates this whenever the user picks a folder; if nothing is picked, the
	 * listener gets this initial value.
	 */
	private String selectedPath = "";

	public RemovePageDialog(final int w, final int h, PageCreateListener listener) {
		initStyle(StageStyle.UNDECORATED);

		final StackPane root = new StackPane();
		Notification.applyStylesheets(root, this);

		final BorderPane borderPane = new BorderPane();
		VBox paneCenter = new VBox();
		// The center column gets the dialog height less 50, which leaves room for the button row.
		Notification.setPaneHeight(paneCenter, h - 50);

		Label label = new Label(Messages.getString("PageSelector.create"));
		label.setStyle("-fx-text-fill: #ffffff;");
		VBox.setMargin(label, new Insets(10, 10, 0, 10));
		paneCenter.getChildren().add(label);

		ToggleGroup kind = new ToggleGroup();
		RadioButton pageOption = new RadioButton(Messages.getString("PageSelector.page"));
		RadioButton folderOption = new RadioButton(Messages.getString("PageSelector.folder"));
		pageOption.setToggleGroup(kind);
		folderOption.setToggleGroup(kind);
		// Page starts selected; at Add, anything other than page, including no selection, falls
		// through to the folder branch.
		pageOption.setSelected(true);
		pageOption.setStyle("-fx-text-fill: #ffffff;");
		folderOption.setStyle("-fx-text-fill: #ffffff;");
		HBox kindBox = new HBox(20, pageOption, folderOption);
		VBox.setMargin(kindBox, new Insets(10, 10, 0, 10));
		paneCenter.getChildren().add(kindBox);

		TextField nameField = new TextField();
		nameField.setPromptText(Messages.getString("PageSelector.name"));
		nameField.getStyleClass().add("StandardTextfield");
		VBox.setMargin(nameField, new Insets(10, 10, 0, 10));
		paneCenter.getChildren().add(nameField);

		Label folderLabel = new Label(Messages.getString("PageSelector.select_parent_folder"));
		folderLabel.setStyle("-fx-text-fill: #ffffff;");
		VBox.setMargin(folderLabel, new Insets(10, 10, 0, 10));
		paneCenter.getChildren().add(folderLabel);

		TreeView<FolderNode> tree = PageManager.getInstance().getFolderTree().createFolderPicker(path -> selectedPath = path);
		VBox.setVgrow(tree, Priority.ALWAYS);
		VBox.setMargin(tree, new Insets(10, 10, 0, 10));
		paneCenter.getChildren().add(tree);
		borderPane.setTop(paneCenter);

		// The row splits as 35% + 30% + 35%. For w = 400, each button is 140 and spacerWidth is
		// 120 - 20 = 100, so Cancel's 100 left margin plus 140 + 10 + 140 + 10 fills exactly 400.
		int buttonWidth = (int) (w * 0.35);
		int spacerWidth = (int) (w * 0.30) - 10 - 10;
		HBox paneBottom = new HBox();
		Notification.setPaneWidth(paneBottom, w);

		Button btnCancel = new Button(Messages.getString("General_cancel"));
		btnCancel.setStyle("-fx-background-color: #333333;" + "-fx-text-fill: #ffffff;");
		btnCancel.setOnAction((ActionEvent event) -> close());
		paneBottom.getChildren().add(btnCancel);
		Notification.setControlWidth(btnCancel, buttonWidth);
		HBox.setMargin(btnCancel, new Insets(0, 10, 10, spacerWidth));

		Button btnAdd = new Button(Messages.getString("General_add"));
		btnAdd.setStyle("-fx-background-color: #708090;" + "-fx-text-fill: #ffffff;");
		// The binding only blocks an empty field; whitespace-only text still enables Add, which is
		// why the handler trims and checks again.
		btnAdd.disableProperty().bind(nameField.textProperty().isEmpty());
		btnAdd.setOnAction((ActionEvent event) -> {
			String name = nameField.getText().trim();
			// On an empty or invalid name the field gets a red border and the dialog stays open
			// without calling the listener.
			if (name.isEmpty() || name.chars().anyMatch(c -> INVALID_NAME_CHARACTERS.indexOf(c) >= 0)) {
				nameField.setStyle("-fx-border-color: #ff4444;");
				return;
			}
			if (pageOption.isSelected()) {
				listener.onCreatePage(name, selectedPath);
			} else {
				listener.onCreateFolder(name, selectedPath);
			}
			// Closing comes after the listener call, so the listener runs while the dialog is
			// still showing.
			close();
		});
		paneBottom.getChildren().add(btnAdd);
		Notification.setControlWidth(btnAdd, buttonWidth);
		HBox.setMargin(btnAdd, new Insets(0, 10, 10, 0));

		borderPane.setBottom(paneBottom);
		root.getChildren().add(borderPane);

		Scene scene = new Scene(root, w, h);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);
	}
}
