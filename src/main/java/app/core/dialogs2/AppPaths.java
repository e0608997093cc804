/*
 * Works out where the application keeps its files on disk and creates those folders on demand. The
 * data directory is a non-blank preference override if one is set, otherwise a fixed folder under
 * the user's home, with a different location on Mac. Almost every getter funnels into getSubDir,
 * so asking for a path also creates that folder beneath the data directory. Backups sit in a
 * sibling folder next to the data directory. Bundled classpath resources are copied out to disk
 * the first time they are requested. The class also generates random IDs and keeps a thread-safe
 * set of blocked device keys.
 */
package app.core.dialogs2;

import app.core.utilities.Pref;
import app.core.version.Version;
import app.state.SystemTrayHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.input.DataFormat;

public final class AppPaths {
	public static Version version = Version.parse("0.0.0.0.0");
	public static final DataFormat ACTION_FORMAT = new DataFormat("application/x-touchportal-action-indices");
	public static String defaultPageName = "(main).tml";

	/**
	 * Concurrent set, so blockDevice can be called from several threads at once; each entry is the
	 * device name and code joined with "|".
	 */
	private static final Set<String> blockedDevices = ConcurrentHashMap.newKeySet();

	private AppPaths() {
	}

	public static String getApplicationDirectory() {
		String home = System.getProperty("user.home");
		// On Mac this yields, for example, "/Users/u/Library/Application Support"; on every other
		// platform it is simply the home folder.
		return SystemTrayHelper.isMac() ? home + File.separator + "Library" + File.separator + "Application Support" : home;
	}

	public static String getDataDirectory() {
		String override = Pref.getInstance().getString("overrideDataFolder");
		// A non-blank override replaces the platform default and is returned as given, without
		// being created here.
		if (!override.isBlank()) {
			return override;
		}
		if (SystemTrayHelper.isMac()) {
			return getApplicationDirectory() + File.separator + "Touch Portal Services BG.app";
		}
		return getApplicationDirectory() + File.separator + "TouchPortal";
	}

	public static String getDataFolderPath() {
		return getDataDirectory();
	}

	public static String getRootDir() {
		return getDataDirectory();
	}

	public static String getSubDir(String name) {
		// The folder is resolved relative to the current data directory, so changing the override
		// preference moves every subfolder with it.
		File dir = new File(getDataDirectory(), name);
		// Creates the folder and any missing parents on each call; the absolute path is returned
		// whether or not the folder already existed.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getPagesDir() {
		return getSubDir("pages");
	}

	public static String pagesDirectory() {
		return getPagesDir();
	}

	public static String getBasePath() {
		return getPagesDir();
	}

	public static String getImportFolder() {
		return getPagesDir();
	}

	public static String getIconDirectory() {
		return getSubDir("icons");
	}

	public static String getIconsDir() {
		return getIconDirectory();
	}

	public static String getImageDirectory() {
		return getIconDirectory();
	}

	public static String getImageFolder() {
		return getIconDirectory();
	}

	public static String getImagesDirectory() {
		return getIconDirectory();
	}

	public static String getImagesPath() {
		return getIconDirectory();
	}

	public static String imagesDirectory() {
		return getIconDirectory();
	}

	public static String getPluginsDir() {
		return getSubDir("plugins");
	}

	public static String getLogsDir() {
		return getSubDir("logs");
	}

	public static String getTempDir() {
		return getSubDir("temp");
	}

	public static String getTempPath() {
		return getTempDir();
	}

	public static String getAssetsPath() {
		return getSubDir("assets");
	}

	public static String getAssetImagesPath() {
		return getSubDir("assetImages");
	}

	public static String getExternalFilesPath() {
		return getSubDir("misc");
	}

	public static String getBackupDirectory() {
		// The path is made absolute first so getParentFile has a parent to return even for a
		// relative override; "/home/u/Data" becomes "/home/u/Data Backups" beside it.
		File data = new File(getDataDirectory()).getAbsoluteFile();
		return new File(data.getParentFile(), data.getName() + " Backups").getPath();
	}

	public static String getBackupsDir() {
		return getBackupDirectory();
	}

	public static void prepareBackupDir() {
		// Creates the "auto" folder inside the backup directory, along with the backup directory
		// itself if it is missing.
		new File(getBackupDirectory(), "auto").mkdirs();
	}

	public static String getDefaultDirectory() {
		return System.getProperty("user.home");
	}

	public static File getResourceFile(String name) {
		File file = new File(getSubDir("resources"), name);
		// Copying happens only when the file is missing, so a copy already on disk is never
		// overwritten.
		if (!file.exists()) {
			try (InputStream in = AppPaths.class.getResourceAsStream("/resources/" + name)) {
				// If the classpath has no such resource, nothing is written and the returned File
				// points to a path that does not exist.
				if (in != null) {
					// Needed when name contains folders, e.g. "img/a.png" requires "resources/img"
					// to exist before the copy.
					file.getParentFile().mkdirs();
					Files.copy(in, file.toPath());
				}
			} catch (IOException e) {
				// A failed copy is only logged; the caller still receives the File.
				System.err.println("Cannot copy resource " + name + ": " + e.getMessage());
			}
		}
		return file;
	}

	public static String generateId() {
		return UUID.randomUUID().toString();
	}

	public static String nextId() {
		return generateId();
	}

	public static boolean blockDevice(String name, String code) {
		// Returns true only the first time a given name and code pair is added; a repeat of the
		// same pair returns false.
		return blockedDevices.add(name + "|" + code);
	}
}
