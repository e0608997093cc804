/*
 * A TextField joined to a single action button in a fixed 26px-high row, with the field's default
 * context menu suppressed. The caller supplies the button's label, and its action either through
 * the constructor or later through setButtonAction. The class adds no behaviour of its own to the
 * button. setColors styles both children as one shape rounded at the outer ends, and setInputText
 * refits the field's width after replacing its text.
 */
package app.core.editor;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import app.state.DesktopUtils;

public final class TextFieldWithButton extends HBox {
	private TextField input;
	private Button button;
	private String backgroundColor;
	private String borderColor;

	public TextFieldWithButton(EventHandler<ActionEvent> handler, String buttonText) {
		super();
		this.input = new TextField();
		// The "+" label is only a placeholder; buttonText replaces it later in the constructor.
		this.button = new Button("+");
		this.backgroundColor = "#aa4466";
		this.borderColor = "#aa6688";

		this.setPrefHeight(26d);
		this.setMaxHeight(26d);
		this.setMinHeight(26d);

		// Wires the caller's handler at once; the one-argument constructor leaves the button
		// without an action.
		button.setOnAction(handler);
		button.setText(buttonText);

		// suppress the default context menu
		input.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, ev -> {
			ev.consume();
		});

		this.getChildren().addAll(input, button);
	}

	/**
	 * The button has no action until setButtonAction is called.
	 */
	public TextFieldWithButton(String buttonText) {
		super();
		this.input = new TextField();
		this.button = new Button("+");
		this.backgroundColor = "#aa4466";
		this.borderColor = "#aa6688";

		this.setPrefHeight(26d);
		this.setMaxHeight(26d);
		this.setMinHeight(26d);

		button.setText(buttonText);

		// suppress the default context menu
		input.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, ev -> {
			ev.consume();
		});

		this.getChildren().addAll(input, button);
	}

	public final void setButtonAction(EventHandler<ActionEvent> handler) {
		button.setOnAction(handler);
	}

	public final TextField getInput() {
		return this.input;
	}

	public final Button getButton() {
		return this.button;
	}

	public final void adjustInput() {
		// Delegates width fitting to DesktopUtils.fitWidth; within this class it runs only from
		// setInputText.
		DesktopUtils.fitWidth(this.input);
	}

	public final void setInputText(String text) {
		this.input.setText(text);
		this.adjustInput();
	}

	public final void setColors(String backgroundColor, String borderColor) {
		this.backgroundColor = backgroundColor;
		this.borderColor = borderColor;
		// The field has no border, so the only visible divider between field and button is the
		// button's 1px left border in borderColor.
		this.input.setStyle("-fx-background-color: " + this.backgroundColor + // dynamic background
				";-fx-background-radius: 10 0 0 10;" + // round corners on left side
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;" + "-fx-font-size:13px;" // white text
		);
		// The right corners are rounded here and the left ones on the field, giving one pill shape
		// whose height is fixed at 26px.
		this.button.setStyle("-fx-background-color: " + this.backgroundColor + // dynamic background
				";" + "	-fx-pref-height: 26px;" + // fixed height of 26px
				"	-fx-min-height: 26px;" + "	-fx-max-height: 26px;" + "	-fx-pref-width: 26px;"
				+ "-fx-font-size: 16;" + // font size 16
				"-fx-padding: 0 0 0 0;" +
				"-fx-border-width: 0px 0px 0px 1px;" + // left side border
				"-fx-border-color: white white white " + this.borderColor + ";" + // left side border
				"-fx-border-style: hidden hidden hidden solid;" + // left side border
				"-fx-background-radius: 0 10 10 0;" + // round corners of this button
				"-fx-text-fill: #ffffff;");
		app.state.Notification.setControlHeight(input, 27);
		app.state.Notification.setControlHeight(this.button, 26);
	}
}
