/*
 * Log verbosity levels; toString returns the display label rather than the constant name.
 */
package app.core.logging;

public enum LogLevel {
	LOG_LEVEL_NONE("None"),
	LOG_LEVEL_ERRORS_ONLY("Errors only"),
	LOG_LEVEL_ALL("All"),
	LOG_LEVEL_DEBUGGER_ONLY("Debugger only");

	private final String label;

	LogLevel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
