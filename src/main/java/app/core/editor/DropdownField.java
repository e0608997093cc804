/*
 * A fixed 26 px high pill made of a read-only text field and an arrow button. Clicks on the arrow
 * go to a DropdownArrowHandler built from this field and the caller's ClickListener. The shown
 * text changes only through setText, which also resizes the field with DesktopUtils.autoSizeField
 * and a value of 80. Both colors are inserted into inline CSS by applyStyle. The constructor runs
 * applyStyle to apply the defaults, and setColors runs it again.
 */
package app.core.editor;

import app.state.DesktopUtils;
import app.state.Notification;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public final class DropdownField extends HBox {
	private TextField textField = new TextField();
	private Button arrowButton = new Button("");

	private String backgroundColor = "#aa4466";
	private String borderColor = "#aa6688";

	public DropdownField(ClickListener cl) {
		setPrefHeight(26);
		setMaxHeight(26);
		setMinHeight(26);

		arrowButton.setOnAction(new DropdownArrowHandler(this, cl));
		// Consuming the request stops the text field's default context menu from opening.
		textField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, e -> e.consume());
		// The user cannot type into the field, so setText is the only way its content changes.
		textField.setEditable(false);
		getChildren().addAll(textField, arrowButton);
		Font myFont = new Font(13);
		textField.setFont(myFont);
		textField.setPadding(new Insets(0, 8, 0, 8));
		applyStyle();
	}

	public final TextField getTextField() {
		return textField;
	}

	public final void applyWidth() {
		DesktopUtils.autoSizeField(textField, 80);
	}
	public final void setText(String text) {
		textField.setText(text);
		applyWidth();
	}
	public final void setColors(String backgroundColor, String borderColor) {
		this.backgroundColor = backgroundColor;
		this.borderColor = borderColor;
		applyStyle();
	}
	private void applyStyle() {
		// The left-side radii here (10 0 0 10) and the button's right-side radii (0 10 10 0) join
		// the two controls into one rounded shape.
		String fieldStyle = "-fx-background-color: " + this.backgroundColor + ";"
				+ "-fx-background-radius: 10 0 0 10;" + "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;" 
				+ "-fx-font-size: 13px;";
		textField.setStyle(fieldStyle);
		
		String buttonStyle = "-fx-background-color: " + this.backgroundColor + ";"
				+ "\t-fx-pref-height: 26px;"
				+ "\t-fx-min-height: 26px;"
				+ "\t-fx-max-height: 26px;"
				+ "\t-fx-pref-width: 26px;"
				+ "-fx-font-size: 16;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-border-width: 0px 0px 0px 1px;"
				+ "-fx-border-color: white white white "+this.borderColor+";"
				+ "-fx-border-style: hidden hidden hidden solid;"
				+ "-fx-background-radius: 0 10 10 0;"
				+ "-fx-text-fill: #ffffff;"
				+ "-fx-background-image: url('resources/dropdownarrow.png');"
				+ "-fx-background-size: 16px 16px;" 
				+ "-fx-background-repeat: no-repeat;"
				+ "-fx-background-position: center;";
		arrowButton.setStyle(buttonStyle);
		
		Notification.setControlHeight(textField, 27);
		Notification.setControlHeight(arrowButton, 26);
	}
}
