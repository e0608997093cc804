/*
 * A JavaFX background task downloads two JSON files of premade controls from a configurable base
 * URL, checks each one and replaces the local copy. Progress and status go out through
 * updateProgress and updateMessage; PremadeStatusListener copies the messages into the dialog's
 * label. The task reads the dialog's channel and maxSize fields. On success it reloads
 * PremadeControls, posts a ControlsUpdatedEvent and closes the dialog 1.5 seconds later. On
 * failure it returns false, and any file already replaced in an earlier round stays replaced.
 */
package app.core.pages.setup;

import app.core.actions.events.controls.ControlsUpdatedEvent;
import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.core.pages.PremadeControls;
import app.state.AppSettings;
import app.state.DesktopUtils;
import app.state.EventBusHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.json.JSONObject;

final class PremadeDownloadTask extends Task<Boolean> {

	/**
	 * Download order; progress is counted in whole files, so the total is FILES.length.
	 */
	private static final String[] FILES = { "premade_buttons.json", "premade_sliders.json" };

	private final PremadeUpdateDialog dialog;

	PremadeDownloadTask(PremadeUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Boolean call() {
		// The setting overrides the default, and file names are appended straight onto it, so the
		// base URL needs its trailing separator.
		String baseUrl = AppSettings.getInstance().getString("premadeControlsUrl", PremadeControls.DEFAULT_UPDATE_URL);
		HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10))
				.followRedirects(HttpClient.Redirect.NORMAL).build();
		// Counts bytes across both files together, so maxSize caps the combined download rather
		// than each file.
		long received = 0;
		try {
			for (int i = 0; i < FILES.length; i++) {
				updateMessage("Downloading " + FILES[i] + "...");
				HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + FILES[i] + "?channel=" + dialog.channel))
						.timeout(Duration.ofSeconds(60)).GET().build();
				HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				try (InputStream in = response.body()) {
					// A non-200 status aborts the whole task; try-with-resources still closes the
					// body stream.
					if (response.statusCode() != 200) {
						throw new IOException("HTTP " + response.statusCode() + " for " + FILES[i]);
					}
					// Holds -1 when the server sends no Content-Length, and progress then uses a
					// fixed half-file estimate.
					long length = response.headers().firstValueAsLong("Content-Length").orElse(-1L);
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) > 0) {
						received += read;
						if (received > dialog.maxSize) {
							throw new IOException("the premade controls exceed " + dialog.maxSize / (1024 * 1024) + " MB");
						}
						content.write(buffer, 0, read);
						// Progress is the fraction of the current file, capped at 1. For example,
						// 4096 of 8192 bytes in the second file (i = 1) reports 1.5 of 2; without
						// a length it stays at i + 0.5.
						double part = length > 0 ? Math.min(1.0, content.size() / (double) length) : 0.5;
						updateProgress(i + part, FILES.length);
					}
				}
				String json = content.toString(StandardCharsets.UTF_8);
				// Parsing only checks that the text is a JSON object holding a "list" array. A
				// failure throws a JSONException, a RuntimeException, before anything is written.
				new JSONObject(json).getJSONArray("list");
				File target = AppPaths.getResourceFile(FILES[i]);
				// Writing to a .part file and then moving it over the target means the target is
				// replaced only after the whole text is on disk.
				File partial = new File(target.getPath() + ".part");
				Files.writeString(partial.toPath(), json, StandardCharsets.UTF_8);
				Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				updateProgress(i + 1, FILES.length);
			}
		} catch (IOException | RuntimeException e) {
			Logger.getInstance().warn("Premade Controls", "Could not update the premade controls: " + e.getMessage());
			updateMessage("Update failed: " + e.getMessage());
			return false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the cancellation stays visible; this path sets no
			// status message.
			Thread.currentThread().interrupt();
			return false;
		}
		PremadeControls.getInstance().load();
		EventBusHolder.getBus().post(new ControlsUpdatedEvent());
		updateMessage("Premade controls updated.");
		// The delay keeps the success message on screen; the close itself must run on the JavaFX
		// thread.
		DesktopUtils.runAfter(1500, () -> Platform.runLater(dialog::close));
		return true;
	}
}
