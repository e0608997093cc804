/*
 * Singleton that unpacks a zip archive into a folder under the assets path. The folder is named by
 * the asset id, or by the archive's base name when the id is null or blank. It returns true once
 * at least one file is written. On a read error, or for an archive with no file entries, it logs,
 * shows an alert and returns false.
 */
package app.assets.importer;

import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;

public final class AssetImporter {
	private static AssetImporter instance;

	private AssetImporter() {
	}

	public static synchronized AssetImporter getInstance() {
		if (instance == null) {
			instance = new AssetImporter();
		}
		return instance;
	}

	public boolean importAsset(File archive, String assetId) {
		// For example, icons.zip with a blank id unpacks into a folder named icons.
		String name = assetId == null || assetId.isBlank() ? FilenameUtils.getBaseName(archive.getName()) : assetId;
		File target = new File(AppPaths.getAssetsPath(), name);
		int count = 0;
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				// Backslashes become slashes and the path is made canonical, so entries whose ..
				// parts resolve outside the target can be detected.
				File file = new File(target, entry.getName().replace('\\', '/')).getCanonicalFile();
				// Entries that resolve outside the target folder are skipped and not counted.
				if (!file.toPath().startsWith(target.getCanonicalFile().toPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					// Copies the current entry's bytes from the zip stream, overwriting any
					// existing file.
					Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					// Only files are counted, so an archive holding nothing but directories fails
					// the check below.
					count++;
				}
			}
		} catch (IOException e) {
			Logger.getInstance().error("Icon Pack", "Could not import " + archive.getAbsolutePath() + ": " + e.getMessage());
			AlertHelper.showAlert("Could not import " + archive.getName() + ": " + e.getMessage());
			return false;
		}
		if (count == 0) {
			Logger.getInstance().error("Icon Pack", "Could not import " + archive.getAbsolutePath() + ": it is not a zip archive with files");
			AlertHelper.showAlert("Could not import " + archive.getName() + ": it is not an icon pack.");
			return false;
		}
		Logger.getInstance().info("Icon Pack", "Installed " + count + " files of " + archive.getName() + " into " + target.getAbsolutePath());
		return true;
	}
}
