/*
 * A single-line field followed by an insert button and a browse button in a fixed 26px row. The
 * insert button opens an option menu and inserts the chosen text at a caret position remembered
 * from the field's last focus change, clamped to the current text length. It then widens the
 * field. The browse button shows the caller's label and runs whatever handler the constructor or
 * setBrowseAction supplies. setColors styles the three children as one strip: the field rounded on
 * the left, the insert button square, the browse button rounded on the right.
 */
package app.core.editor;

import java.awt.MouseInfo;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import app.core.menu.AudioDevice;
import app.state.DesktopUtils;

public final class TextFieldWithTwoButtons extends HBox {
	private TextField input;
	private Button browseButton;
	private Button insertButton;
	private String backgroundColor;
	private String borderColor;
	/**
	 * Insertion point remembered across focus changes; it starts at 0 and is advanced after each
	 * insertion.
	 */
	private int caretPosition;

	public TextFieldWithTwoButtons(String buttonText) {
		super();
		this.input = new TextField();
		// The "..." label is replaced by buttonText in build.
		this.browseButton = new Button("...");
		this.insertButton = new Button("+");
		this.backgroundColor = "#aa4466";
		this.borderColor = "#aa6688";
		this.caretPosition = 0;

		build(buttonText);
	}
	
	/**
	 * build runs first, so the handler is attached to a browse button whose label and layout are
	 * already set up.
	 */
	public TextFieldWithTwoButtons(EventHandler<ActionEvent> handler, String buttonText) {
		super();
		this.input = new TextField();
		this.browseButton = new Button("...");
		this.insertButton = new Button("+");
		this.backgroundColor = "#aa4466";
		this.borderColor = "#aa6688";
		this.caretPosition = 0;

		build(buttonText);
		
		browseButton.setOnAction(handler);
	}
	
	/**
	 * Shared setup for both constructors: fixed row height, button label, insert menu,
	 * context-menu suppression, caret tracking and child order.
	 */
	private void build(String buttonText) {
		this.setPrefHeight(26d);
		this.setMaxHeight(26d);
		this.setMinHeight(26d);

		browseButton.setText(buttonText);
		insertButton.setOnAction((ev) -> {
			ContextMenu ctm = AudioDevice.createOptionMenu(op -> {
				// Clamps the stored caret to the current length, because the text may have become
				// shorter since the caret was recorded, e.g. via setInputText. With caret 10 and
				// text "abcd", the insert goes at 4.
				int at = Math.min(caretPosition, input.getLength());
				input.insertText(at, op.getInsertText());
				// The stored caret moves past the inserted text, e.g. insert "abc" at 4 leaves 7,
				// so the next pick follows it.
				caretPosition = at + op.getInsertText().length();
				resizeInput();
			}, true);
			// The menu is rebuilt on every press and shown at the mouse pointer's screen position,
			// read through AWT's MouseInfo.
			ctm.show(insertButton.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x,
					MouseInfo.getPointerInfo().getLocation().y);
		});

		// suppress the default context menu
		input.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, ev -> {
			ev.consume();
		});

		// store the position of the caret
		input.focusedProperty().addListener((ChangeListener<Boolean>) (val, old, focus) -> {
			// Fires on both focus gain and loss. Leaving the field to press the insert button
			// records where the user left the caret.
			caretPosition = input.getCaretPosition();
		});

		// The order is field, insert, browse. setColors relies on it: square corners for the
		// middle button and rounded right corners for the last one.
		this.getChildren().addAll(input, insertButton, browseButton);
	}

	public final void setBrowseAction(EventHandler<ActionEvent> handler) {
		browseButton.setOnAction(handler);
	}

	public final TextField getInput() {
		return this.input;
	}

	public final void resizeInput() {
		DesktopUtils.fitWidthToText(this.input, 50);
	}

	public final void setInputText(String text) {
		this.input.setText(text);
		this.resizeInput();
	}

	public final void setColors(String backgroundColor, String borderColor) {
		this.backgroundColor = backgroundColor;
		this.borderColor = borderColor;
		this.input.setStyle("-fx-background-color: " + this.backgroundColor + // dynamic background
				";-fx-background-radius: 10 0 0 10;" + // round corners on left side
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;"); // white text
		// Both buttons fix min and pref width at 26px so they stay square when the row is tight.
		this.browseButton.setStyle("-fx-background-color: " + this.backgroundColor + // dynamic background
				";" + "	-fx-pref-height: 26px;" + // fixed height of 26px
				"	-fx-min-height: 26px;" + "	-fx-max-height: 26px;" + "	-fx-pref-width: 26px;"
				+ "	-fx-min-width: 26px;" + "-fx-font-size: 16;" + "-fx-padding: 0 0 0 0;" +
				"-fx-border-width: 0px 0px 0px 1px;" + // left side border
				"-fx-border-color: white white white " + this.borderColor + ";" + // left side border
				"-fx-border-style: hidden hidden hidden solid;" + // left side border
				"-fx-background-radius: 0 10 10 0;" + // round corners of this button
				"-fx-text-fill: #ffffff;");
		this.insertButton.setStyle("-fx-background-color: " + this.backgroundColor + // dynamic background
				";" + "	-fx-pref-height: 26px;" + // fixed height of 26px
				"	-fx-min-height: 26px;" + "	-fx-max-height: 26px;" + "	-fx-pref-width: 26px;"
				+ "	-fx-min-width: 26px;" + "-fx-font-size: 16;" + // font size 16
				"-fx-padding: 0 0 0 0;" +
				"-fx-border-width: 0px 0px 0px 1px;" + // left side border
				"-fx-border-color: white white white " + this.borderColor + ";" + // left side border
				"-fx-border-style: hidden hidden hidden solid;" + // left side border
				"-fx-background-radius: 0 0 0 0;" + // no rounded corners on this button
				"-fx-text-fill: #ffffff;");
		app.state.Notification.setControlHeight(input, 27);
		app.state.Notification.setControlHeight(browseButton, 26);
		app.state.Notification.setControlHeight(insertButton, 26);
	}
}
