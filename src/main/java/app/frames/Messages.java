/*
 * Looks up UI text in the "messages" resource bundle, formatting it with MessageFormat when
 * arguments are given; each of the other methods just forwards to get.
 */
package app.frames;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Messages {

	/**
	 * Loaded when the class initializes; ResourceBundle.getBundle throws if no such bundle can be
	 * found.
	 */
	public static ResourceBundle bundle = ResourceBundle.getBundle("messages");

	private Messages() {
	}

	public static String get(String key, Object... args) {
		if (bundle == null || key == null || !bundle.containsKey(key)) {
			// An unknown key comes back unchanged, so missing text shows the key itself; a null
			// key returns null.
			return key;
		}
		String text = bundle.getString(key);
		// Without arguments the text is returned raw, so quotes and braces stay literal; with
		// arguments, "{0} items" and 3 give "3 items".
		return args.length == 0 ? text : MessageFormat.format(text, args);
	}

	public static String getString(String key) {
		return get(key);
	}

	public static String getText(String key) {
		return get(key);
	}

	public static String getMessage(String key) {
		return get(key);
	}

	public static String a(String key, Object... args) {
		return get(key, args);
	}

	public static String format(String key, Object... args) {
		return get(key, args);
	}

	public static String getFormatted(String key, Object... args) {
		return get(key, args);
	}

	public static String getFormattedString(String key, Object... args) {
		return get(key, args);
	}
}
