package app.core.paths;

import app.core.dialogs2.AppDirectories;
import app.core.versioning.Version;
import app.state.SystemTrayHelper;

import java.io.File;

public final class AppPaths {
    public static Version version = Version.parse("0.0.0.0.0");
    private static String cachedDirectory = "";

    public static String getDataDirectory() {
        if ((cachedDirectory == null || cachedDirectory.isBlank()) && SystemTrayHelper.isMac()) {
            cachedDirectory = AppDirectories.getApplicationDirectory() + File.separator + "Touch Portal Services BG.app";
        }
        return cachedDirectory;
    }
}
