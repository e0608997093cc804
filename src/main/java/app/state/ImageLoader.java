/*
 * Loads images bundled under /resources/ on the classpath and caches them by name and requested
 * size in one shared instance. A missing resource is logged and replaced by the grey placeholder.
 * Images read from disk are not cached, and an optional tint repaints every pixel in one colour
 * while keeping its transparency. Most public methods are aliases of load.
 */
package app.state;

import app.core.logging.Logger;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

public final class ImageLoader {

	private static final String FOLDER = "/resources/";
	private static final String DEFAULT_IMAGE = "placeholder_grey.png";

	/**
	 * Created lazily, under the class lock, in getInstance.
	 */
	private static ImageLoader instance;

	/**
	 * Keys combine name and size, so one file at 0x0 and at 24x24 makes two entries; entries are
	 * never removed.
	 */
	private final HashMap<String, Image> cache = new HashMap<>();

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public final Image load(String name) {
		return load(name, 0, 0);
	}

	public final synchronized Image load(String name, int width, int height) {
		// A width and height of 0 ask JavaFX for the image's own size, giving a key such as
		// "logo.png@0x0".
		String key = name + "@" + width + "x" + height;
		Image image = cache.get(key);
		if (image == null) {
			URL url = ImageLoader.class.getResource(FOLDER + name);
			if (url == null) {
				Logger.getInstance().logError("System", "Image not found: " + name);
				// Falls back to the placeholder at the same size, or returns null when the
				// placeholder itself is missing, which stops the recursion. The fallback is cached
				// only under the placeholder's key, so every call for a missing name logs again.
				return name.equals(DEFAULT_IMAGE) ? null : load(DEFAULT_IMAGE, width, height);
			}
			// Keeps the aspect ratio and smooths when scaling, so one dimension may come out
			// smaller than requested.
			image = new Image(url.toExternalForm(), width, height, true, true);
			cache.put(key, image);
		}
		return image;
	}

	public final Image getImage(String name) {
		return load(name);
	}

	public final Image getImage(String name, int width, int height) {
		return load(name, width, height);
	}

	public final Image loadImage(String name, int width, int height) {
		return load(name, width, height);
	}

	public final Image loadSized(String name, int width, int height) {
		return load(name, width, height);
	}

	public final Image loadImage(File file, int width, int height, Color tint) {
		// Reads from disk on every call without touching the cache.
		Image image = new Image(file.toURI().toString(), width, height, true, true);
		return tint == null ? image : tint(image, tint);
	}

	public final Image getScaledImage(File file, int width, int height, Color tint) {
		return loadImage(file, width, height, tint);
	}

	public final Image getIcon(int iconId, Color tint) {
		// Icons are looked up as action_<id>.png at 24x24, so id 7 loads action_7.png.
		Image icon = load("action_" + iconId + ".png", 24, 24);
		return tint == null || icon == null ? icon : tint(icon, tint);
	}

	public final Image getDefaultImage() {
		return load(DEFAULT_IMAGE);
	}

	private static Image tint(Image source, Color tint) {
		int width = (int) source.getWidth();
		int height = (int) source.getHeight();
		// Images that failed to load or have no size are returned unchanged.
		if (source.isError() || width == 0 || height == 0) {
			return source;
		}
		WritableImage result = new WritableImage(width, height);
		PixelReader reader = source.getPixelReader();
		PixelWriter writer = result.getPixelWriter();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each pixel takes the tint colour with opacity equal to the source pixel's
				// opacity times the tint's, so a half transparent pixel under a 0.8 opacity tint
				// ends at 0.4.
				double alpha = reader.getColor(x, y).getOpacity() * tint.getOpacity();
				writer.setColor(x, y, new Color(tint.getRed(), tint.getGreen(), tint.getBlue(), alpha));
			}
		}
		return result;
	}
}
