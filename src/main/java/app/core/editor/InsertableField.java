/*
 * A single-line text field paired with a "+" button that opens a menu from AudioDevice.createMenu
 * and inserts the chosen item's text at the last remembered caret position. The focus listener and
 * the insert callback share caretPos, so an insert lands where the user left the caret and
 * successive inserts follow one another. setColors styles the field and the button as one rounded
 * pill.
 */
package app.core.editor;

import java.awt.MouseInfo;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import app.core.menu.AudioDevice;
import app.state.DesktopUtils;
import app.state.Notification;

public final class InsertableField extends HBox {
	private TextField 	input = new TextField();
	private Button 		insertButton = new Button("+");
	private String 		fillColor = "#aa4466", borderColor = "#aa6688";
	/**
	 * Caret position saved on each focus change; it can be stale if the text shrank since, hence
	 * the clamp on insert.
	 */
	private int			caretPos = 0;
	public
		final TextField getInput() { return this.input; }
		public final void fitInputWidth() {
			DesktopUtils.fitFieldWidth(this.input, 80);
		}
		public final void setText(String text) {
			this.input.setText(text);
			fitInputWidth();
		}
		/**
		 * The field gets left-rounded corners and the button right-rounded ones, with a one-pixel
		 * left border in colorBorder between them; calling it again restyles both.
		 */
		public final void setColors(String colorFill, String colorBorder) {
    		this.fillColor 	 = colorFill;
    		this.borderColor = colorBorder;
    		this.input.setStyle(
      			"-fx-background-color: "            	+ this.fillColor         	+ ";"
      	      + "-fx-background-radius: 10 0 0 10;"
      	      + "-fx-border-width: 0px;" 
      	      + "-fx-text-fill: #ffffff;"
    		  + "-fx-font-size: 13px;"
    		);
    		this.insertButton.setStyle(
    			"-fx-background-color: "            					+ this.fillColor 		 + ";"
    	        + "\t-fx-pref-height: 26px;"
    	        + "\t-fx-min-height: 26px;"											 
    	        + "\t-fx-max-height: 26px;"
    	        + "\t-fx-pref-width: 26px;"	// to make it square
    	        + "\t-fx-min-width: 26px;"
    		    + "-fx-font-size: 16;"
    			+ "-fx-padding: 0 0 0 0;" 
    		    + "-fx-border-width: 0px 0px 0px 1px;"
    		    + "-fx-border-color: white white white " + this.borderColor + ";" 
    		    + "-fx-border-style: hidden hidden hidden solid;" 
    		    + "-fx-background-radius: 0 10 10 0;"
    		    + "-fx-text-fill: #ffffff;"	   
    		);
    		
    		Notification.setNodeHeight(this.input,  	    27);
    		Notification.setNodeHeight(this.insertButton, 26);
    	}
	public InsertableField () {
		super();
		setPrefHeight(26);
		setMaxHeight(26);
		setMinHeight(26);
		
		this.insertButton.setOnAction(e -> {
			AudioDevice.createMenu(c -> {
				// Clamp example: with caretPos 7 and a 4-character text, insertion happens at 4.
				int pos = Math.min(this.caretPos, this.input.getLength());
				this.input.insertText(pos, c.getText());
				// Moves the remembered caret past the inserted text, so a second pick follows the
				// first.
				this.caretPos = pos + c.getText().length();
				this.fitInputWidth();
				},
				true
			).show(
				this.insertButton.getScene().getWindow(), 
				MouseInfo.getPointerInfo().getLocation().x, 
				MouseInfo.getPointerInfo().getLocation().y
			);
		});
		// Consuming the request suppresses the field's default context menu.
		this.input.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, e -> e.consume());
		this.input.focusedProperty().addListener((o, ov, nv) -> {
			this.caretPos = this.input.getCaretPosition();
		});
		
		this.getChildren().addAll(this.input, this.insertButton);
	}
}
