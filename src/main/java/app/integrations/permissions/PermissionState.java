/*
 * Caches whether the permission file grants access. Only a regular file whose trimmed text equals
 * "granted", ignoring case, counts, and a read error counts as denied. isGranted reports the last
 * refresh, and false before any.
 */
package app.integrations.permissions;

import app.core.dialogs2.AppPaths;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class PermissionState {
	private static volatile boolean granted;

	private PermissionState() {
	}

	public static void refresh() {
		File file = new File(AppPaths.getSubDir("lightroom"), "permission");
		try {
			granted = file.isFile() && Files.readString(file.toPath(), StandardCharsets.UTF_8).trim().equalsIgnoreCase("granted");
		} catch (IOException e) {
			granted = false;
		}
	}

	public static boolean isGranted() {
		return granted;
	}
}
