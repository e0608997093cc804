/*
 * Adds up the sizes of all regular files under a folder and shows the total on a label in a
 * readable 1024-based unit.
 */
package app.gui.settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DecimalFormat;

import javafx.application.Platform;
import javafx.scene.control.Label;

final class BackupSizeRunnable implements Runnable {
    private final File folder;
    private final Label sizeLabel;

    BackupSizeRunnable(SettingsWindow view, File file, Label label) {
        this.folder = file;
        this.sizeLabel = label;
    }

    @Override
    public final void run() {
        long totalBytes;
        try {
            // Walks the folder recursively and filters out directories, so only file lengths are
            // added. A walk that throws IOException counts as zero.
            totalBytes = Files.walk(this.folder.toPath()).map(path -> path.toFile()).filter(file -> file.isFile()).mapToLong(file -> file.length()).sum();
        } catch (IOException e) {
            e.printStackTrace();
            totalBytes = 0;
        }
        long size = totalBytes;
        Label label = this.sizeLabel;
        // JavaFX controls may only be changed on the FX application thread, so the label text is
        // set through runLater.
        Platform.runLater(() -> {
            String text;
            if (size <= 0L) {
                text = "0";
            } else {
                String[] units = {"B", "KB", "MB", "GB", "TB"};
                // largest 1024-based unit that keeps the value at or above one
                int unitIndex = (int) (Math.log10(size) / Math.log10(1024.0));
                // Example: 1,572,864 bytes gives index 2, then 1,572,864 / 1024² = 1.5, shown as
                // "1.5 MB".
                text = new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, unitIndex)) + " " + units[unitIndex];
            }
            label.setText(text);
        });
    }
}
