/*
 * A pill-shaped on/off switch: a round white knob inside an HBox whose background colour and knob
 * margin show the state. A user click on the knob or on the track flips the state, restyles, then
 * notifies the listener if one is set. setOn changes the state and style without notifying.
 */
package app.core.editor;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

public final class ToggleSwitch extends HBox {
	private ToggleListener listener;
	private String offColor, borderColor, onColor;
	private Button knob;
	private boolean on;
	/**
	 * Track size in px. The knob is height - 3 square, i.e. 17 for a height of 20.
	 */
	private int width = 40;
	private int height = 20;

	public ToggleSwitch(ToggleListener lis) {
		super();
		this.listener = lis;
		this.offColor = "#333333";
		this.borderColor = "#505050";
		this.onColor = "#708090";


		app.state.Notification.setPaneSize(this, width, height);

		this.knob = new Button();
		this.knob.setOnAction((ev) -> {
			this.toggle();
			if (listener != null) {
				listener.onValueChanged(this.on);
			}
		});

		app.state.Notification.setControlSize(this.knob, height - 3, height - 3);
		// Radius (int)(17 * 0.5) = 8, about half the knob size, so the knob renders as a circle.
		this.knob.setStyle("-fx-background-color: white;-fx-background-radius: " + ((int) ((height - 3) * 0.5f)));

		this.getChildren().add(this.knob);

		// Clicks on the track itself also toggle and notify, not only clicks on the knob.
		this.setOnMouseClicked((ev) -> {
			this.toggle();
			if (listener != null) {
				listener.onValueChanged(this.on);
			}
		});

		this.updateStyle();
	}

	public final void setListener(ToggleListener lis) {
		this.listener = lis;
	}

	private final void toggle() {
		this.on = !this.on;
		this.updateStyle();
	}

	public final void setOn(boolean b) {
		this.on = b;
		this.updateStyle();
	}

	private final void updateStyle() {
		String cl = this.on ? onColor : offColor;
		// Radius 10, half the track height, gives the track fully round ends.
		int rad = (int) (height * 0.5f);
		this.setStyle("-fx-background-color: " + cl + ";" + "-fx-border-width: 1px 1px 1px 1px;" + "-fx-border-color: "
				+ borderColor + " " + borderColor + " " + borderColor + " " + borderColor + ";"
				+ "-fx-border-style: solid solid solid solid;" + "-fx-border-radius: " + rad + " " + rad + " " + rad
				+ " " + rad + ";" + "-fx-background-radius: " + rad + " " + rad + " " + rad + " " + rad + ";"
				+ "-fx-text-fill: #ffffff;");
		if (this.on) {
			// When on, a left margin of 40 - 20 = 20 pushes the knob right, so it spans 20 to 37
			// inside the 40px track. When off, it sits at the left edge.
			HBox.setMargin(this.knob, new Insets(0d, 0d, 0d, this.width - height));
		} else {
			HBox.setMargin(this.knob, new Insets(0d, 0d, 0d, 0d));
		}
	}

	public final boolean isOn() {
		return this.on;
	}
}
