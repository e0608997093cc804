package app.core.editor;

import app.state.DesktopUtils;
import app.state.Notification;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

public final class NumberSpinner extends HBox {
	private TextField ta = new TextField();
	private Button decrementButton = new Button("-");
	private Button incrementButton = new Button("+");
	private String activeColor = "#aa4466";
	private String hoverColor = "#aa6688";
	private double value = 0, step = 1;
	public final double getScale() {
		return scale;
	}

	private double max = 100, min = 0;

	private int dm = 0;
	private ValueChangeListener vcl;
	private int fieldWidth = 40;
	private int scale = 1;

	// dm = 0 integer value
	// dm = 1 decimal value

	public NumberSpinner() {
		configure(0, 100, 1, 0);
	}
	
	/**
	 * Initialize a NumberSpinner with integer values.
	 * @param min
	 * @param max
	 * @param step
	 * @param value
	 */
	public NumberSpinner(int min, int max, int step, int value) {
		this.dm = 0;
		configure(min, max, step, value);
	}
	
	/**
	 * Initialize a NumberSpinner with decimal values
	 * @param min
	 * @param max
	 * @param step
	 * @param value
	 * @param scale
	 */
	public NumberSpinner(int min, int max, int step, int value, int scale) {
		this.dm = 1;
		this.scale = scale;
		configure(min, max, step, value);
	}

	private void configure(double minVal, double maxVal, double stepVal, double startVal) {
		setPrefHeight(26);
		setMaxHeight(26);
		setMinHeight(26);
		this.min = minVal;
		this.max = maxVal;
		setValue(startVal);
		this.step = stepVal;
		
		incrementButton.setOnAction(e -> {
			increment();
		});
		decrementButton.setOnAction(e -> {
			decrement();
		});
		
		ta.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, e -> e.consume());
		
		// if the text IS updated in the text field, then double check it and ensure it is in range
		ta.textProperty().addListener((e, prText, newText) -> {
			
			// only run this event once, so check if the new text is different from the old text
			if (!prText.equalsIgnoreCase(newText)) {
				
				// initialize value to old one
				double val = this.value / scale;
				
				try {
					val = Double.parseDouble(newText);
				} catch (Exception ex) {
				}
				if (val < min || val > max) {
					// let's try to clean it up anyway
					// removing previously highlighted text
					String cleanText = newText.replace(prText, "");
					
					try {
						double newVal = Double.parseDouble(cleanText);
						// clean up successful, so use this new value
						if (newVal >= min && newVal <= max) val = newVal; 
					} catch (Exception ex) {
						// cleanup not successful, keep the current value
					}
				}

				// update to be within range
				val = DesktopUtils.clamp(min, val, max);
				this.value = val * scale;
				// show the value in range where the text was not it (an emptied field is being typed in)
				boolean shown = false;
				try {
					shown = Double.parseDouble(newText) == val;
				} catch (Exception ex) {
				}
				if (!shown && !newText.isEmpty()) updateText(this.value);
				
				double prVal = -1;
				try {
					prVal = Double.parseDouble(prText);
				} catch (Exception ex) {
				}
				// inform that a value change has occurred
				if (vcl != null) vcl.onValueChanged(val * scale, prVal * scale);
			}
		});
		
		ta.setOnScroll(e -> {
			if (e.getDeltaY() > 0) {
				increment();
				e.consume();
			} else
			if (e.getDeltaY() < 0) {
				decrement();
				e.consume();
			}
		});
		ta.setAlignment(Pos.CENTER); // text align center
		getChildren().addAll(decrementButton, ta, incrementButton);
	}

	private void increment() {
		value += step;
		if (value > max * scale) value = max * scale; // keep in range
		updateText(value);
	}
	private void decrement() {
		value -= step;
		if (value < min * scale) value = min * scale; // keep in range
		updateText(value);
	}

	public final double getValue() {
		return this.value;
	}
	
	private void updateText(double val) {
		val = val / scale; // scale it down so the user sees what they set
		if (dm == 0) {
			ta.setText(String.valueOf((int) val));
		} else {
			ta.setText(String.valueOf(val));
		}
	}
	public final void setColors(String activeColor, String hoverColor) {
		this.activeColor = activeColor;
		this.hoverColor = hoverColor;

		String fieldStyle = "-fx-background-color: " + this.activeColor + ";"
				+ "-fx-background-radius: 0 0 0 0;" + "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;" 
				+ "-fx-font-size: 13px;";
		ta.setStyle(fieldStyle);
		ta.setPrefWidth(fieldWidth);
		
		String buttonStyle = "\t-fx-pref-height: 26px;"
				+ "\t-fx-min-height: 26px;"
				+ "\t-fx-max-height: 26px;"
				+ "\t-fx-pref-width: 20px;"
				+ "-fx-font-size: 16;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;";
		String buttonStyle_1 = buttonStyle + "-fx-border-width: 0px 1px 0px 0px;"
				+ "-fx-border-color: white "+hoverColor+" white white;"
				+ "-fx-border-style: hidden solid hidden hidden;"
				+ "-fx-background-radius: 10 0 0 10;";
		String buttonStyle_2 = buttonStyle + "-fx-border-width: 0px 0px 0px 1px;"
				+ "-fx-border-color: white white white "+hoverColor+";"
				+ "-fx-border-style: hidden hidden hidden solid;"
				+ "-fx-background-radius: 0 10 10 0;";
		
		String down = buttonStyle_1 + "-fx-background-color: " + activeColor + ";";
		String down_h = buttonStyle_1 + "-fx-background-color: " + hoverColor + ";";
		
		decrementButton.setStyle(down);
		
		decrementButton.setOnMouseEntered(arg0 -> {
			decrementButton.setStyle(down_h);
		});
		decrementButton.setOnMouseExited(arg0 -> {
			decrementButton.setStyle(down);
		});
		
		String up = buttonStyle_2 + "-fx-background-color: " + activeColor + ";";
		String up_h = buttonStyle_2 + "-fx-background-color: " + hoverColor + ";";
		
		incrementButton.setStyle(up);
		
		incrementButton.setOnMouseEntered(arg0 -> {
			incrementButton.setStyle(up_h);
		});
		incrementButton.setOnMouseExited(arg0 -> {
			incrementButton.setStyle(up);
		});
		
		Notification.setControlHeight(ta, 27);
		Notification.setControlHeight(decrementButton, 26);
		Notification.setControlHeight(incrementButton, 26);
	}
	public final void setValue(double val) {
		if (scale > 1) {
			this.value = val * scale;
		} else {
			this.value = val;
		}
		updateText(value);
	}
	public final void setStep(double val) {
		step = val;
	}
	public final void setMax(double val) {
		max = val;
	}
	public final void setMin(double val) {
		min = val;
	}
	public final void setValueListener(ValueChangeListener vcl) {
		this.vcl = vcl;
	}
	public final void setFieldWidth(int px) {
		fieldWidth = px;
	}

}
