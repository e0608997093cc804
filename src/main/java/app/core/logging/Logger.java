/*
 * Shared logger that appends lines of the form time, level, [section], message to one UTF-8 file.
 * Its level, size limit and set of muted sections are read from Pref when the instance is first
 * built, and saveSettings writes them back. Each write checks the current level and the muted
 * sections, then appends under the instance lock. Once the running byte count passes maxLogSize,
 * the file is trimmed to about its newest half, cut at a line start. File errors go to standard
 * error and are never thrown to callers.
 */
package app.core.logging;

import app.core.dialogs2.AppPaths;
import app.core.utilities.Pref;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Logger {
	/**
	 * Public and mutable; reset, clear and append each use whatever path it holds when they run.
	 */
	public static Path logFile = Paths.get(AppPaths.getLogsDir(), "log.txt");

	private static final String INFO = "INFO ";
	private static final String WARN = "WARN ";
	private static final String ERROR = "ERROR";
	private static final String DEBUG = "DEBUG";
	private static final String[] PLUGIN_SECTIONS = { "Plugin System", "Plugin Importer", "Plugin Instance" };
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private static Logger instance;

	/**
	 * logLevel filters writes, while chosenLevel is what saveSettings stores, so overrideLogLevel
	 * changes only logLevel.
	 */
	private volatile LogLevel logLevel;
	private volatile LogLevel chosenLevel;
	private volatile int maxLogSize;
	private final Set<String> disabledSections = ConcurrentHashMap.newKeySet();
	/**
	 * Running byte count of the file, kept in step by reset, clear, append and trim, all of which
	 * run under the instance lock.
	 */
	private long size;

	private Logger() {
		Pref pref = Pref.getInstance();
		try {
			// A stored name that matches no constant falls back to LOG_LEVEL_ALL.
			chosenLevel = LogLevel.valueOf(pref.getString("logLevel"));
		} catch (IllegalArgumentException e) {
			chosenLevel = LogLevel.LOG_LEVEL_ALL;
		}
		logLevel = chosenLevel;
		maxLogSize = pref.getInt("logMaxSize", 400000);
		// Without a stored value, the three plugin sections start muted; the value is split on the
		// pipe and blank entries are skipped.
		String sections = pref.getString("logDisabledSections", String.join("|", PLUGIN_SECTIONS));
		for (String section : sections.split("\\|")) {
			if (!section.isBlank()) {
				disabledSections.add(section);
			}
		}
		// Creates the file if it is missing and trims it at startup when it is already over the
		// limit.
		reset();
	}

	public static synchronized Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public static Logger get() {
		return getInstance();
	}

	public void info(String section, String message) {
		write(INFO, section, message, false);
	}

	public void log(String section, String message) {
		info(section, message);
	}

	public void log(String section, String message, boolean force) {
		write(INFO, section, message, force);
	}

	public void warn(String section, String message) {
		write(WARN, section, message, false);
	}

	public void error(String section, String message) {
		write(ERROR, section, message, false);
	}

	public void logError(String section, String message) {
		error(section, message);
	}

	public void debug(String section, String message) {
		write(DEBUG, section, message, false);
	}

	public static void log(boolean condition, Object... values) {
		if (condition) {
			getInstance().debug("Debug", Arrays.toString(values));
		}
	}

	public static void logIf(boolean condition, String label, String instanceId, boolean value) {
		if (condition) {
			getInstance().debug("State System", "Unexpected state '" + label + "' at " + instanceId + " (value " + value + ")");
		}
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel level) {
		if (level != null) {
			logLevel = level;
			chosenLevel = level;
		}
	}

	/** Sets the level for this run only (as the command line does); saveSettings() keeps the chosen one. */
	public void overrideLogLevel(LogLevel level) {
		logLevel = level;
	}

	public int getMaxLogSize() {
		return maxLogSize;
	}

	public void setMaxLogSize(int maxLogSize) {
		this.maxLogSize = maxLogSize;
	}

	public boolean isSectionEnabled(String section) {
		// The pseudo-section "All" counts as enabled only when no section is muted; other names
		// are matched case-sensitively.
		return section.equalsIgnoreCase("All") ? disabledSections.isEmpty() : !disabledSections.contains(section);
	}

	public void setLogging(String section, boolean enabled) {
		if (enabled) {
			disabledSections.remove(section);
		} else {
			disabledSections.add(section);
		}
	}

	public void setSectionEnabled(String section, boolean enabled) {
		setLogging(section, enabled);
		// Unlike setLogging, this persists the whole muted set to Pref at once.
		Pref.getInstance().putString("logDisabledSections", String.join("|", disabledSections));
	}

	/**
	 * Changes the plugin sections in memory only; persisting needs saveSettings or
	 * setSectionEnabled.
	 */
	public void setPluginLogging(boolean enabled) {
		for (String section : PLUGIN_SECTIONS) {
			setLogging(section, enabled);
		}
	}

	public void saveSettings() {
		Pref pref = Pref.getInstance();
		pref.putString("logLevel", chosenLevel.name());
		pref.putInt("logMaxSize", maxLogSize);
		pref.putString("logDisabledSections", String.join("|", disabledSections));
	}

	public synchronized void reset() {
		try {
			Files.createDirectories(logFile.getParent());
			if (!Files.exists(logFile)) {
				Files.createFile(logFile);
			}
			size = Files.size(logFile);
			if (size > maxLogSize) {
				trim();
			}
		} catch (IOException e) {
			System.err.println("Cannot prepare log file " + logFile + ": " + e.getMessage());
		}
	}

	public synchronized void clear() {
		try {
			Files.createDirectories(logFile.getParent());
			Files.write(logFile, new byte[0]);
			size = 0;
		} catch (IOException e) {
			System.err.println("Cannot clear log file " + logFile + ": " + e.getMessage());
		}
	}

	public static void clearLog() {
		getInstance().clear();
	}

	private void write(String level, String section, String message, boolean force) {
		// Levels are not a ladder: ALL writes INFO, WARN and ERROR but not DEBUG, while
		// DEBUGGER_ONLY writes DEBUG lines alone.
		boolean wanted = switch (logLevel) {
			case LOG_LEVEL_NONE -> false;
			case LOG_LEVEL_ERRORS_ONLY -> level.equals(ERROR);
			case LOG_LEVEL_ALL -> !level.equals(DEBUG);
			case LOG_LEVEL_DEBUGGER_ONLY -> level.equals(DEBUG);
		};
		// force skips the muted-section check but never the level check.
		if (wanted && (force || !disabledSections.contains(section))) {
			append(LocalDateTime.now().format(TIME_FORMAT) + " " + level + " [" + section + "] " + message + "\n");
		}
	}

	private synchronized void append(String line) {
		byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
		try {
			Files.createDirectories(logFile.getParent());
			Files.write(logFile, bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			// Counts the bytes written instead of re-reading the file size, so size stays a
			// running total until trim resets it.
			size += bytes.length;
			if (size > maxLogSize) {
				trim();
			}
		} catch (IOException e) {
			// If writing fails, the line goes to standard error instead and size is unchanged.
			System.err.print(line);
		}
	}

	/**
	 * Keeps roughly the newest maxLogSize / 2 bytes. With maxLogSize 400000 and a 500000-byte
	 * file, start begins at 300000 and moves forward until the byte before it is a newline, so the
	 * kept part begins on a whole line. If no newline follows, start reaches the end and the file
	 * is emptied.
	 */
	private void trim() throws IOException {
		byte[] data = Files.readAllBytes(logFile);
		int start = Math.max(0, data.length - maxLogSize / 2);
		while (start > 0 && start < data.length && data[start - 1] != '\n') {
			start++;
		}
		Files.write(logFile, Arrays.copyOfRange(data, start, data.length));
		size = data.length - start;
	}
}
