/*
 * Checks that the asset importer refuses a file that is not a zip archive and installs a zip into
 * the assets folder, under a folder named after the file without its .tpi extension.
 */
package app.assets.importer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.core.dialogs2.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class AssetImporterTest {

	@Test
	void aBrokenIconPackIsRefusedAndAGoodOneIsInstalled() throws Exception {
		Path data = TestData.useTempDataFolder();
		TestData.startFx();
		File broken = data.resolve("broken.tpi").toFile();
		Files.writeString(broken.toPath(), "this is not a zip archive");
		File good = data.resolve("good.tpi").toFile();
		// A single three-byte entry is enough; the test expects it at good/icons/star.png.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(good))) {
			zip.putNextEntry(new ZipEntry("icons/star.png"));
			zip.write(new byte[] { 1, 2, 3 });
		}

		assertFalse(AssetImporter.getInstance().importAsset(broken, ""));
		assertTrue(AssetImporter.getInstance().importAsset(good, ""));

		assertFalse(new File(AppPaths.getAssetsPath(), "broken").exists());
		assertTrue(new File(AppPaths.getAssetsPath(), "good/icons/star.png").isFile());
		TestData.onFx(() -> {
			// Hides every open window, copying the list first because hiding a window changes it.
			List.copyOf(Window.getWindows()).forEach(Window::hide);
			return null;
		});
	}
}
