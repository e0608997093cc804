/*
 * Downloads a URL into a sibling .part file through one shared HTTP client, then moves that file
 * over the target only once the whole body has been copied. It also holds small helpers. One maps
 * a name into the image directory, one copies a JavaFX writable image pixel by pixel, and one
 * formats a file extension with a leading dot.
 */
package app.state;

import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import org.apache.commons.io.FilenameUtils;

public final class Downloader {

	/**
	 * Shared by every download. It waits up to 10 seconds to connect and follows redirects, except
	 * from HTTPS to HTTP, as Redirect.NORMAL does.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10))
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	private Downloader() {
	}

	/**
	 * Returns true only when the server answered 200 and the file was moved into place. Any other
	 * status, an I/O failure, a malformed URL (IllegalArgumentException from URI.create) or an
	 * interruption gives false.
	 */
	public static boolean downloadFile(String url, File target) {
		File partial = new File(target.getPath() + ".part");
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET().build();
			HttpResponse<InputStream> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofInputStream());
			try (InputStream in = response.body()) {
				if (response.statusCode() != 200) {
					Logger.getInstance().warn("Download", "Download of " + url + " failed with HTTP " + response.statusCode());
					return false;
				}
				// Writing into the .part file first means an interrupted transfer does not
				// overwrite the existing target.
				Files.copy(in, partial.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			Logger.getInstance().warn("Download", "Download of " + url + " failed: " + e.getMessage());
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code higher up this thread can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
		partial.delete();
		return false;
	}

	public static String resolveImagePath(String name) {
		// Only the last path component of name is kept, so "a/b/logo.png" becomes the image
		// directory, a separator and "logo.png".
		return AppPaths.getImageDirectory() + File.separator + new File(name).getName();
	}

	public static Image copy(WritableImage source) {
		int width = (int) source.getWidth();
		int height = (int) source.getHeight();
		WritableImage copy = new WritableImage(width, height);
		// Copies every pixel of source into a new image of the same size; fractional dimensions
		// are truncated to whole pixels.
		copy.getPixelWriter().setPixels(0, 0, width, height, source.getPixelReader(), 0, 0);
		return copy;
	}

	public static String getFileExtension(String name) {
		String extension = FilenameUtils.getExtension(name);
		// Gives ".png" for "icon.png" and an empty string when there is no extension, so the
		// result can be appended to a base name directly.
		return extension.isEmpty() ? "" : "." + extension;
	}
}
