/*
 * Draws a slider-style button from a ButtonConfig as a stack of JavaFX nodes: an optional track
 * background, a fill region covering half of it and an optional title. setItem rebuilds every
 * child and the style each time and keeps the config and size. reset drops them again, and isReady
 * reports whether a config is held.
 */
package app.core.widgets.slider;

import app.core.editor.DragDropPane;
import app.core.model.ButtonConfig;
import app.state.ColorUtil;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;

public final class SliderButton extends DragDropPane {

	private ButtonConfig item;
	private int itemWidth;
	private int itemHeight;

	public SliderButton() {
	}

	@Override
	public void setItem(ButtonConfig btn, int width, int height, boolean multiImageSupport, float gap) {
		item = btn;
		itemWidth = width;
		itemHeight = height;
		getChildren().clear();
		// Orientation follows the shape: a tall or square button is vertical, so 80x200 is
		// vertical and 200x80 is horizontal.
		boolean vertical = height >= width;
		// Rounded corners use half the shorter side, so 80x200 gives 40px and the short ends
		// become fully round.
		int radius = btn.isRoundedCorners() ? (int) (Math.min(width, height) * 0.5D) : 0;
		// The config colours are ARGB ints; the true flag makes java.awt.Color keep their alpha.
		String track = ColorUtil.toCssColor(new java.awt.Color(btn.getBackgroundColor1(), true));
		String fill = ColorUtil.toCssColor(new java.awt.Color(btn.getBackgroundColor2(), true));
		// With the background hidden, the track colour is not applied and the pane is transparent.
		setStyle(btn.isBackgroundVisible() ? "-fx-background-color: " + track + ";-fx-background-radius: " + radius + "px;" : "-fx-background-color: transparent;");

		Region level = new Region();
		// Mouse-transparent, so presses pass through the fill to the pane underneath.
		level.setMouseTransparent(true);
		level.setStyle("-fx-background-color: " + fill + ";-fx-background-radius: " + radius + "px;");
		if (vertical) {
			// The fill is always half the track: the lower half when vertical, the left half when
			// horizontal.
			level.setMaxSize(width, height / 2.0D);
			StackPane.setAlignment(level, Pos.BOTTOM_CENTER);
		} else {
			level.setMaxSize(width / 2.0D, height);
			StackPane.setAlignment(level, Pos.CENTER_LEFT);
		}
		getChildren().add(level);

		if (!btn.getTitle().isEmpty()) {
			Label title = new Label(btn.getTitle());
			title.setMouseTransparent(true);
			title.setWrapText(true);
			title.setMaxWidth(width);
			title.setStyle("-fx-text-fill: " + ColorUtil.toCssColor(new java.awt.Color(btn.getTextColor(), true)) + ";");
			// The font is 18% of the shorter side, but at least 9: 80x200 gives 14.4, and 40x40
			// gives 9.
			title.setFont(Font.font(Math.max(9.0D, Math.min(width, height) * 0.18D)));
			getChildren().add(title);
		}
		if (btn.isSelected()) {
			// Appended to the style set above, so the selection border adds to the track style and
			// its radius matches the corners.
			setStyle(getStyle() + "-fx-border-color: #1e90ff;-fx-border-width: 3px;-fx-border-radius: " + radius + "px;");
		}
	}

	@Override
	public boolean isReady() {
		return item != null;
	}

	@Override
	public double getPosX() {
		// getPosX and getPosY return the width and height last passed to setItem.
		return itemWidth;
	}

	@Override
	public double getPosY() {
		return itemHeight;
	}

	@Override
	public void reset() {
		item = null;
		getChildren().clear();
		setStyle("");
	}
}
