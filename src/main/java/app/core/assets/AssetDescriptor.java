/*
 * Describes an asset folder from its info properties file. The name, author, description and
 * version are each trimmed, and the folder name is the default name. Descriptors sort by name
 * ignoring case. The folder's image files are listed in sorted order.
 */
package app.core.assets;

import app.core.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class AssetDescriptor implements Comparable<AssetDescriptor> {
	private File folder;
	private String name;
	private String author;
	private String description;
	private String version;

	public static AssetDescriptor fromFile(File infoFile) {
		Properties info = new Properties();
		// A missing or unreadable file leaves the properties empty, so every field takes its
		// default; a read failure is only logged.
		if (infoFile.isFile()) {
			try (Reader in = new InputStreamReader(new FileInputStream(infoFile), StandardCharsets.UTF_8)) {
				info.load(in);
			} catch (IOException e) {
				Logger.getInstance().error("Asset Gallery", "Cannot read " + infoFile.getAbsolutePath() + ": " + e.getMessage());
			}
		}
		AssetDescriptor descriptor = new AssetDescriptor();
		// The name fallback below relies on the info file having a parent directory.
		descriptor.folder = infoFile.getParentFile();
		descriptor.name = info.getProperty("name", descriptor.folder.getName()).trim();
		descriptor.author = info.getProperty("author", "").trim();
		descriptor.description = info.getProperty("description", "").trim();
		descriptor.version = info.getProperty("version", "").trim();
		return descriptor;
	}

	public File getFolder() {
		return folder;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription() {
		return description;
	}

	public String getVersion() {
		return version;
	}

	public List<File> getIcons() {
		// Extensions match case-insensitively, so "Logo.PNG" is lowercased and matches. A null
		// listing, as for a missing folder, gives an empty list.
		File[] files = folder.listFiles((dir, file) -> file.toLowerCase().matches(".*\\.(png|jpg|jpeg|gif)"));
		List<File> icons = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
		// A null comparator sorts by File's natural path order.
		icons.sort(null);
		return icons;
	}

	@Override
	public int compareTo(AssetDescriptor other) {
		return name.compareToIgnoreCase(other.name);
	}
}
