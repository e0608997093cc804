/*
 * Applies a background image to a pane in fit, fill, center or tile mode, and stretches it to the
 * given size for any other mode. If the pane already has an image background, that background is
 * rebuilt in the new mode directly on the pane and no CSS is returned. Otherwise the method
 * returns CSS that points at the image file named in the settings, or an empty string when no
 * usable file exists.
 */
package app.graphics.styling;

import app.state.Downloader;

import java.io.File;

import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public final class ImageStyler {

	private ImageStyler() {
	}

	public static String buildStyle(JSONObject settings, int width, int height, Pane pane, String currentStyle) {
		String mode = settings.optString("mode", "stretch");
		Background background = pane.getBackground();
		// Only the first image of the existing background is reused, reloaded from its URL so that
		// only mode and size change; the settings' image name is not read on this path.
		if (background != null && !background.getImages().isEmpty()) {
			String url = background.getImages().get(0).getImage().getUrl();
			if (url != null) {
				pane.setBackground(new Background(imageFor(new Image(url), mode, width, height)));
			}
			// The empty result also covers a null URL, so no image CSS is returned whenever the
			// pane already had an image background.
			return "";
		}
		String name = settings.optString("image", "");
		File file = new File(Downloader.resolveImagePath(name));
		// An empty name, or a path that does not resolve to a regular file, produces no style at
		// all.
		if (name.isEmpty() || !file.isFile()) {
			return "";
		}
		// A transparent colour is added only when the current style sets no background colour, so
		// a colour already in that style is not overridden here.
		String style = currentStyle.contains("-fx-background-color") ? "" : "-fx-background-color: transparent;";
		style += "-fx-background-image: url('" + file.toURI() + "');";
		switch (mode) {
		case "fit":
			return style + "-fx-background-size: contain;-fx-background-repeat: no-repeat;-fx-background-position: center;";
		case "fill":
			return style + "-fx-background-size: cover;-fx-background-repeat: no-repeat;-fx-background-position: center;";
		case "center":
			return style + "-fx-background-repeat: no-repeat;-fx-background-position: center;";
		case "tile":
			return style + "-fx-background-repeat: repeat;";
		default:
			// Any unrecognised mode, including the default "stretch", scales the image to exactly
			// the given size; width 200 and height 100 give "200px 100px".
			return style + "-fx-background-size: " + width + "px " + height + "px;-fx-background-repeat: no-repeat;";
		}
	}

	/**
	 * Mirrors the CSS modes as Background objects: fit uses a proportional size of 1.0 with
	 * contain, fill uses cover, center and tile keep the default size, and the default mode uses
	 * an absolute width and height.
	 */
	private static BackgroundImage imageFor(Image image, String mode, int width, int height) {
		switch (mode) {
		case "fit":
			return new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER,
					new BackgroundSize(1.0, 1.0, true, true, true, false));
		case "fill":
			return new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER,
					new BackgroundSize(1.0, 1.0, true, true, false, true));
		case "center":
			return new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER,
					BackgroundSize.DEFAULT);
		case "tile":
			return new BackgroundImage(image, BackgroundRepeat.REPEAT, BackgroundRepeat.REPEAT, BackgroundPosition.DEFAULT,
					BackgroundSize.DEFAULT);
		default:
			return new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.DEFAULT,
					new BackgroundSize(width, height, false, false, false, false));
		}
	}
}
