/*
 * A rounded chip for a TagPart. It holds a label, a text field with the editable inner part of the
 * tag's expression, and a remove button. The label reads a localized date-format message when the
 * prefix is "$DateTimeCustom{" (compared ignoring case) and "Unknown Tag" otherwise. Losing focus
 * in the text field reports onEditCommitted, and the remove button reports onRemoveRequested, both
 * to the EditableChipListener. getValue puts the tag's prefix and suffix back around the edited
 * text.
 */
package app.core.editor;

import app.core.parts.TagPart;
import app.core.dynamictext.DynamicTextDefinition;
import app.frames.Messages;
import app.state.DesktopUtils;
import app.state.ImageLoader;
import app.state.Notification;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public final class EditableChip extends HBox {

    private String text = "";
    private Image icon = null;
    private Label label = new Label();
    private Button removeButton = new Button();
    private TextField editor = new TextField();
    private TagPart tag;
    private DynamicTextDefinition variable;

    public EditableChip(TagPart tag, int zoom, EditableChipListener listener, String background) {
        this.tag = tag;
        
        if (tag.getPrefix().equalsIgnoreCase("$DateTimeCustom{")) {
            this.text = Messages.getString("DynamicText.lbl_current_date_in_format");
        } else {
            this.text = "Unknown Tag";
        }


		String style = "-fx-background-radius: 10;";
		style += "-fx-cursor: hand;";
		style += "-fx-background-color: " + background + ";";
		setStyle(style);

        label.setUserData(301);
        label.setText(this.text);
        label.setStyle("-fx-text-fill: #ffffff;");
        Font myFont = new Font("Roboto", 13);
		label.setFont(myFont);
		label.setPadding(new Insets(0, 0, 2, 10));
		
        editor = new TextField();
        // The prefix and suffix are stripped for editing. Because replace removes every
        // occurrence, any copy of the suffix inside the content is removed too. For example,
        // "$DateTimeCustom{HH:mm}" with suffix "}" becomes "HH:mm".
        editor.setText(tag.getExpression().replace(tag.getPrefix(), "").replace(tag.getSuffix(), ""));
        		
        Notification.setControlHeight(editor, 16);
        HBox.setMargin(editor, new Insets(3, 0, 3, 4));
        editor.setStyle("-fx-background-color: #00000044;"
				+ " -fx-font-family: monospace;" 
				+ " -fx-font-size: 11px;"
				+ "-fx-text-fill: #ffffff; ");
        editor.setPadding(new Insets(0, 4, 1, 4));
		// The listener acts only on the change from focused to unfocused, so a commit happens once
		// per edit session, not on every keystroke.
		editor.focusedProperty().addListener((obs, wasFocused, isFocused) -> {
			if (wasFocused && !isFocused) {
				String val = editor.getText();
				if (listener != null) listener.onEditCommitted(this);
				DesktopUtils.autoSizeField(editor);
			}
		});
		// Resizes the field on every text change, so its width follows the content while the user
		// types.
		editor.textProperty().addListener((obs, prText, newText) -> {
			DesktopUtils.autoSizeField(editor);
		});
		DesktopUtils.autoSizeField(editor);
		
        removeButton.setOnAction(event -> {
            if (listener != null) {
                listener.onRemoveRequested(this);
            }
        });
        removeButton.setStyle("-fx-background-color: transparent;");
        removeButton.setGraphic(new ImageView(ImageLoader.getInstance().getImage("icon_close.png", 14, 14)));
		removeButton.setPadding(new Insets(0, 0, 2, 0));

		Notification.setPaneHeight(this, 22);
		Notification.setControlHeight(label, 22);
		Notification.setButtonSize(removeButton, 22, 22);

        if (icon != null) getChildren().add(new ImageView(icon));
        getChildren().addAll(label, editor, removeButton);
    }

    /**
     * Builds the expression from the editor's current text rather than the original one. For
     * example, editor text "yyyy" with prefix "$DateTimeCustom{" and suffix "}" gives
     * "$DateTimeCustom{yyyy}".
     */
    public final String getValue() {
    	if (tag != null) {
    		String content = editor.getText();
        	return tag.getPrefix() + content + tag.getSuffix(); // wrap as tag expression
    	}
    	if (variable != null) return variable.getExpression();
		return text;
    }
}
