/*
 * Pairs a multi-line TextArea with a "+" button in an HBox and keeps the area sized to its text.
 * The button opens an option menu built by AudioDevice and splices the chosen definition's insert
 * text in at the caret. Option insertion, setInputText and setColors each end in resize. resize
 * measures the text with a Text node in the area's font and pushes the resulting width and height
 * through Notification. The monospaced flag takes effect only at the next setColors call, so
 * enableMonospace must be called before it.
 */
package app.core.editor;

import java.awt.MouseInfo;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TextArea;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import app.core.menu.AudioDevice;
import app.core.dynamictext.DynamicTextDefinition;
import app.core.option.OptionSelectionListener;

public final class AutoSizeTextArea extends HBox {
	TextArea input;
	Button insertButton;

	private String backgroundColor;
	private String borderColor;

	/**
	 * Last height computed by resize, never below 27; the initial 36 is replaced by the resize
	 * call at the end of build.
	 */
	private double contentHeight;
	private boolean monospaced;
	/**
	 * Passed unchanged to AudioDevice.createOptionMenu on every press of the insert button; the
	 * no-argument constructor keeps the default true.
	 */
	boolean insertAllowed = true;

	/**
	 * Once hideScrollBars sets this to false, every later resize hides the scroll bars again; no
	 * method sets it back to true.
	 */
	private boolean scrollBarsVisible;

	public AutoSizeTextArea(boolean insertAllowed) {
		super();
		this.insertAllowed = insertAllowed;
		this.contentHeight = 36d;
		this.monospaced = false;

		this.scrollBarsVisible = true;

		this.build();
	}

	public AutoSizeTextArea() {
		super();
		this.contentHeight = 36d;
		this.monospaced = false;

		this.scrollBarsVisible = true;

		this.build();
	}

	private void build() {
		this.input = new TextArea();
		this.insertButton = new Button("+");
		this.backgroundColor = "#aa4466";
		this.borderColor = "#aa6688";

		// The menu is rebuilt on every press and shown at the mouse pointer's screen position,
		// read through AWT's MouseInfo.
		insertButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public final void handle(ActionEvent ev) {

				ContextMenu ctm = AudioDevice.createOptionMenu(new OptionSelectionListener() {
					@Override
					public final void onClickedOption(DynamicTextDefinition op) {
						int pos = input.getCaretPosition();
						String old = input.getText();
						// Rebuilds the text around the caret, e.g. "abcd" with caret 2 and insert
						// "X" gives "abXcd"; resize then adapts the area to the new text.
						String _new = old.substring(0, pos) + op.getInsertText() + old.substring(pos, old.length());
						input.setText(_new);
						resize();
					}
				}, insertAllowed);
				ctm.show(insertButton.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x,
						MouseInfo.getPointerInfo().getLocation().y);
			}
		});

		// Consuming the request suppresses the TextArea's built-in context menu.
		input.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (ev) -> {
			ev.consume();
		});

		this.getChildren().addAll(input, insertButton);

		this.resize();
	}

	public final TextArea getInput() {
		return this.input;
	}

	public final void setInputText(String text) {
		this.input.setText(text);
		this.resize();
	}

	public final void setColors(String backgroundColor, String borderColor) {
		this.backgroundColor = backgroundColor;
		this.borderColor = borderColor;
		input.getStyleClass().add("InlineTextarea");
		
		if (this.monospaced) {
			this.input.setFont(new javafx.scene.text.Font("Monospaced", 13));
		} else {
			this.input.setFont(new javafx.scene.text.Font("Roboto Regular", 13));
		}

		// Defines a looked-up colour named text-area-background on the area, which stylesheet
		// rules can reference, instead of setting a background property directly.
		this.input.setStyle("text-area-background: " + this.backgroundColor + ";");
		this.insertButton.setStyle("-fx-background-color: " + this.backgroundColor + // dynamic background
				";" + "	-fx-pref-height: 26px;" + // fixed height of 26px
				"	-fx-min-height: 26px;" + "	-fx-max-height: 26px;" + "	-fx-pref-width: 26px;"
				+ "-fx-padding: 0 0 0 0;" +
				"-fx-border-width: 0px 0px 0px 1px;" + // left side border
				"-fx-border-color: white white white " + this.borderColor + ";" + // left side border
				"-fx-border-style: hidden hidden hidden solid;" + // left side border
				"-fx-background-radius: 0 10 10 0;" + // round corners of this button
				"-fx-text-fill: #ffffff;");
		app.state.Notification.setControlHeight(input, 27);
		app.state.Notification.setControlHeight(insertButton, 26);
		this.resize();
	}

	/**
	 * Sizes the area from a detached Text node that uses the same font, so the measured bounds
	 * match what the area renders.
	 */
	public final void resize() {
		// adjust size
		javafx.scene.text.Text text = new javafx.scene.text.Text(this.input.getText());
		text.setFont(this.input.getFont());

		// Measured text width plus horizontal padding plus 50, e.g. 100 + 5 + 5 + 50 = 160.
		double width = text.getLayoutBounds().getWidth() + input.getPadding().getLeft()
				+ input.getPadding().getRight() + 50d;
		app.state.Notification.setControlWidth(input, (int) width);
		
		// resize height
		int lines = input.getText().split("\r\n|\r|\n").length;
		// E.g. text height 32, padding 4 and 4, and 2 lines give 32 + 8 + 2 + 10 = 56.
		contentHeight = text.getLayoutBounds().getHeight() + input.getPadding().getTop()
				+ input.getPadding().getBottom() + 1d * (double) lines + 10d;
		// Floors the height at 27, the same height setColors gives the area.
		if (contentHeight < 27) {
			contentHeight = 27;
		}
		app.state.Notification.setControlHeight(input, (int) contentHeight);
		// The HBox gets the same height as the area, so the whole row grows with the text.
		app.state.Notification.setPaneHeight(this, (int) contentHeight);

		// position caret
		this.input.positionCaret(this.input.getCaretPosition());

		// The scroll bars belong to the skin and can be recreated or reshown during layout, so
		// they are hidden again after each resize.
		if (!scrollBarsVisible) {
			hideScrollBars();
		}
	}

	public final int getContentHeight() {
		return (int) this.contentHeight;
	}

	public final void enableMonospace() {
		this.monospaced = true;
	}

	public final void hideScrollBars() {
		this.scrollBarsVisible = false;
		// lookupAll only finds scroll bars once the TextArea's skin exists; before that, the set
		// is empty and the loop does nothing.
		Set<Node> nodes = this.input.lookupAll(".scroll-bar");
		for (Node n : nodes) {
			ScrollBar bar = (ScrollBar) n;
			bar.setDisable(true);
			bar.setManaged(true);
			bar.setVisible(false);
			bar.setOpacity(0d);
			bar.setMaxWidth(0d);
			bar.setMaxHeight(0d);
		}
	}

}
