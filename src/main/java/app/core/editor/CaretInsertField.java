/*
 * Single-line field with a "+" button that inserts option text at a remembered caret position and
 * then widens the field to fit its text. Each insertion moves the stored position past the
 * inserted text, so repeated picks go in one after another.
 */
package app.core.editor;

import java.awt.MouseInfo;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import app.core.menu.AudioDevice;
import app.state.DesktopUtils;
import app.state.Notification;

public final class CaretInsertField extends HBox {
	private TextField input;
	private Button insertButton;
	private String backgroundColor;
	private String borderColor;
	/**
	 * Insertion point used by the option menu; it stays 0 until the field first gains or loses
	 * focus.
	 */
	private int caretPosition;

	public CaretInsertField() {
		super();
		this.input = new TextField();
		this.insertButton = new Button("+");
		this.backgroundColor = "#aa4466";
		this.borderColor = "#aa6688";
		this.caretPosition = 0;

		// Locks the row to 26px, matching the button's fixed height set in setColors.
		this.setPrefHeight(26d);
		this.setMaxHeight(26d);
		this.setMinHeight(26d);

		insertButton.setOnAction((ev) -> {
			ContextMenu ctm = AudioDevice.createOptionMenu(op -> {
				String insertText = op.getInsertText();
				input.insertText(caretPosition, insertText);
				// E.g. caret 3 and insert "abc" leave caretPosition at 6, so the next pick lands
				// right after it.
				caretPosition += insertText.length();
				resizeInput();
			}, true);
			ctm.show(insertButton.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x,
					MouseInfo.getPointerInfo().getLocation().y);
		});

		// suppress the default context menu
		input.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, ev -> {
			ev.consume();
		});

		// store the position of the caret
		input.focusedProperty().addListener((ChangeListener<Boolean>) (val, old, focus) -> {
			// Fires on both gain and loss of focus. The loss that happens when the user presses
			// the button records where the caret was left.
			caretPosition = input.getCaretPosition();
		});

		this.getChildren().addAll(input, insertButton);
	}

	public final TextField getInput() {
		return this.input;
	}

	public final void resizeInput() {
		DesktopUtils.fitWidthToText(this.input, 80);
	}

	public final void setInputText(String text) {
		this.input.setText(text);
		this.resizeInput();
	}

	public final void setColors(String backgroundColor, String borderColor) {
		this.backgroundColor = backgroundColor;
		this.borderColor = borderColor;
		// The field gets the left rounded corners and the button the right ones, so the two read
		// as one rounded control.
		this.input.setStyle("-fx-background-color: " + this.backgroundColor + // dynamic background
				";-fx-background-radius: 10 0 0 10;" + // round corners on left side
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;"); // white text
		this.insertButton.setStyle("-fx-background-color: " + this.backgroundColor + // dynamic background
				";" + "	-fx-pref-height: 26px;" + // fixed height of 26px
				"	-fx-min-height: 26px;" + "	-fx-max-height: 26px;" + "	-fx-pref-width: 26px;"
				+ "-fx-font-size: 16;" + // font size 16
				"-fx-padding: 0 0 0 0;" +
				"-fx-border-width: 0px 0px 0px 1px;" + // left side border
				"-fx-border-color: white white white " + this.borderColor + ";" + // left side border
				"-fx-border-style: hidden hidden hidden solid;" + // left side border
				"-fx-background-radius: 0 10 10 0;" + // round corners of this button
				"-fx-text-fill: #ffffff;");
		Notification.setControlHeight(input, 27);
		Notification.setControlHeight(insertButton, 26);
	}
}
