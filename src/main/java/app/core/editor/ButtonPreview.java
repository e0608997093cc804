/*
 * Draws a preview of a button from a ButtonConfig or a ButtonTheme inside a DragDropPane. setItem
 * and update both feed render, which rebuilds the children: a CSS gradient background, an optional
 * image from the application image directory, and a title label sized and placed relative to the
 * button. The image view and the label are created once and reused on every render. reset empties
 * the pane and forgets the item, and dispose also clears listeners.
 */
package app.core.editor;

import app.buttontheme.ButtonTheme;
import app.core.dialogs2.AppPaths;
import app.core.model.ButtonConfig;
import app.state.ColorUtil;

import java.io.File;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;

public class ButtonPreview extends DragDropPane {

	private ButtonConfig item;
	private int itemWidth;
	private int itemHeight;
	private final ImageView iconView = new ImageView();
	private final Label titleLabel = new Label();

	public ButtonPreview() {
		iconView.setPreserveRatio(true);
		iconView.setMouseTransparent(true);
		titleLabel.setWrapText(true);
		titleLabel.setMouseTransparent(true);
	}

	@Override
	public void setItem(ButtonConfig btn, int width, int height, boolean multiImageSupport, float gap) {
		item = btn;
		itemWidth = width;
		itemHeight = height;
		String image = btn.getImageName();
		// The auto image replaces the configured one only when multi-image support is on and its
		// file exists.
		if (multiImageSupport && !btn.getAutoImageName().isEmpty()
				&& new File(AppPaths.getImageDirectory(), btn.getAutoImageName()).isFile()) {
			image = btn.getAutoImageName();
		}
		render(btn.getBackgroundColor1(), btn.getBackgroundColor2(), btn.isRoundedCorners(), btn.isBackgroundVisible(),
				btn.getTextColor(), btn.getTextSize(), btn.getFontFamily(), btn.getTextAlignment(), btn.getTextPosition(),
				btn.getTextVerticalOffset(), btn.getTextHorizontalOffset(), btn.getTitle(), image, width, height);
		// Appended after render because render overwrites the style; the radius matches the
		// background's.
		if (btn.isSelected()) {
			setStyle(getStyle() + "-fx-border-color: #1e90ff;-fx-border-width: 3px;-fx-border-radius: " + radius(btn.isRoundedCorners(), width, height) + "px;");
		}
	}

	/**
	 * Uses the placeholder title "Title" and no image, and leaves the stored item as it is, so
	 * isReady reflects only setItem and reset.
	 */
	public final void update(ButtonTheme theme, int width, int height) {
		itemWidth = width;
		itemHeight = height;
		render(theme.getBackgroundColor1(), theme.getBackgroundColor2(), theme.isRoundedCorners(), theme.isBackgroundVisible(),
				theme.getTextColor(), theme.getTextSize(), theme.getTextFontFamily(), theme.getTextAlignment(), theme.getTextPosition(),
				theme.getTextVerticalOffset(), theme.getTextHorizontalOffset(), "Title", "", width, height);
	}

	public final void setButtonImage(ButtonTheme theme, int width, int height) {
		update(theme, width, height);
	}

	private static int radius(boolean rounded, int width, int height) {
		// Fifteen percent of the shorter side, truncated: 100 by 80 gives 12.
		return rounded ? (int) (Math.min(width, height) * 0.15D) : 0;
	}

	private static Pos position(int textPosition, int textAlignment) {
		Pos[] top = { Pos.TOP_LEFT, Pos.TOP_CENTER, Pos.TOP_RIGHT };
		Pos[] middle = { Pos.CENTER_LEFT, Pos.CENTER, Pos.CENTER_RIGHT };
		Pos[] bottom = { Pos.BOTTOM_LEFT, Pos.BOTTOM_CENTER, Pos.BOTTOM_RIGHT };
		// Alignment 4 picks the left column, 6 the right and any other value the centre. Position
		// 1 is top, 3 is bottom and anything else is middle, so (3, 6) gives BOTTOM_RIGHT.
		int column = textAlignment == 4 ? 0 : textAlignment == 6 ? 2 : 1;
		return (textPosition == 1 ? top : textPosition == 3 ? bottom : middle)[column];
	}

	private void render(int color1, int color2, boolean rounded, boolean backgroundVisible, int textColor, int textSize,
			String fontFamily, int textAlignment, int textPosition, double verticalOffset, double horizontalOffset, String title,
			String imageName, int width, int height) {
		// Cleared first so that repeated renders do not stack the reused nodes.
		getChildren().clear();
		int radius = radius(rounded, width, height);
		if (backgroundVisible) {
			// Colours are ARGB ints, and the true flag keeps their alpha in the CSS colour.
			setStyle("-fx-background-color: linear-gradient(to bottom, " + ColorUtil.toCssColor(new java.awt.Color(color1, true)) + ", "
					+ ColorUtil.toCssColor(new java.awt.Color(color2, true)) + ");-fx-background-radius: " + radius + "px;");
		} else {
			setStyle("-fx-background-color: transparent;");
		}
		if (imageName != null && !imageName.isEmpty()) {
			File file = new File(AppPaths.getImageDirectory(), imageName);
			if (file.isFile()) {
				// Requested at button size with the ratio kept, smoothing on and loading in the
				// background; a missing file is skipped silently.
				iconView.setImage(new Image(file.toURI().toString(), width, height, true, true, true));
				iconView.setFitWidth(width);
				iconView.setFitHeight(height);
				getChildren().add(iconView);
			}
		}
		if (title != null && !title.isEmpty()) {
			// Sizes and offsets are defined for a 128-pixel-high button and scaled: size 24 at
			// height 64 becomes 12. With no size set, the default is 14% of the height but at
			// least 9, so height 64 gives 9 rather than 8.96.
			double scale = height / 128.0D;
			double size = textSize > 0 ? textSize * scale : Math.max(9.0D, height * 0.14D);
			titleLabel.setText(title);
			titleLabel.setFont("Default".equalsIgnoreCase(fontFamily) || fontFamily == null ? Font.font(size) : Font.font(fontFamily, size));
			titleLabel.setStyle("-fx-text-fill: " + ColorUtil.toCssColor(new java.awt.Color(textColor, true)) + ";");
			titleLabel.setMaxWidth(width);
			titleLabel.setAlignment(position(textPosition, textAlignment));
			TextAlignment alignment = textAlignment == 4 ? TextAlignment.LEFT : textAlignment == 6 ? TextAlignment.RIGHT : TextAlignment.CENTER;
			titleLabel.setTextAlignment(alignment);
			StackPane.setAlignment(titleLabel, position(textPosition, textAlignment));
			double v = verticalOffset * scale;
			double h = horizontalOffset * scale;
			// The same vertical offset goes top and bottom, and the same horizontal one left and
			// right.
			StackPane.setMargin(titleLabel, new Insets(v, h, v, h));
			getChildren().add(titleLabel);
		}
	}

	@Override
	public boolean isReady() {
		return item != null;
	}

	@Override
	public double getPosX() {
		return itemWidth;
	}

	@Override
	public double getPosY() {
		return itemHeight;
	}

	@Override
	public void reset() {
		item = null;
		iconView.setImage(null);
		getChildren().clear();
		setStyle("");
	}

	public final void dispose() {
		reset();
		clearListeners();
	}
}
