/*
 * Groups file helpers that read whole files as text or Base64, count lines, delete a range of
 * lines and keep a .bak copy of a file. The helpers that do not declare IOException log their
 * failures and return null, -1 or leave the file unchanged instead of throwing.
 */
package app.state;

import app.core.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.List;

public final class FileUtils2 {

	private FileUtils2() {
	}

	/** Keeps a copy of a file that could not be read as name.bak beside it, so that the next save does not lose it. */
	public static void keepCopy(File file, String section) {
		// A failed copy is only logged, so the caller carries on without a backup.
		try {
			Files.copy(file.toPath(), new File(file.getParentFile(), file.getName() + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Logger.getInstance().error(section, "Could not keep a copy of " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Decodes the whole file in one go with the given charset; readTextFile and read forward here
	 * unchanged.
	 */
	public static String readFile(String path, Charset charset) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), charset);
	}

	public static String readTextFile(String path, Charset charset) throws IOException {
		return readFile(path, charset);
	}

	public static String read(String path, Charset charset) throws IOException {
		return readFile(path, charset);
	}

	public static String readAsBase64(File file) {
		try {
			return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			Logger.getInstance().logError("File Input/Output", "Cannot read file " + file.getAbsolutePath() + ": " + e.getMessage());
			// Null signals failure, so callers must check it before using the Base64 text.
			return null;
		}
	}

	public static int countLines(String path) {
		try {
			// Lines are split on \n, \r or \r\n as String.lines does, and a final terminator adds
			// no empty line, so "a\nb\n" counts 2.
			return (int) readFile(path, StandardCharsets.UTF_8).lines().count();
		} catch (IOException e) {
			Logger.getInstance().logError("File Input/Output", "Cannot count lines of " + path + ": " + e.getMessage());
			// -1 keeps an unreadable file apart from an empty one, which counts 0.
			return -1;
		}
	}

	public static void removeLines(String path, int fromLine, int toLine) {
		Path file = Paths.get(path);
		try {
			List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			int from = Math.max(1, Math.min(fromLine, toLine));
			int to = Math.min(lines.size(), Math.max(fromLine, toLine));
			// A range wholly past the end is skipped: 10 to 12 on 3 lines gives from 10 and to 3,
			// so nothing is written.
			if (from <= to) {
				lines.subList(from - 1, to).clear();
				// Files.write rewrites the file with a line separator after every line, the last
				// one included.
				Files.write(file, lines, StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			Logger.getInstance().logError("File Input/Output", "Cannot remove lines from " + path + ": " + e.getMessage());
		}
	}
}
