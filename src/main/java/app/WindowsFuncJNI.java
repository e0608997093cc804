/*
 * Wraps the raw key down and key up calls of a native library. The library is loaded once, when
 * the class initializes, and only on Windows. If loading failed or the system is not Windows, each
 * public method does nothing.
 */
package app;

import app.core.logging.Logger;
import app.state.SystemTrayHelper;

public final class WindowsFuncJNI {

	/**
	 * Evaluated once at class initialization. It is false off Windows or when linking fails, so
	 * callers need no platform check of their own.
	 */
	private static final boolean LOADED = load();

	private static boolean load() {
		if (!SystemTrayHelper.isWindows()) {
			return false;
		}
		try {
			System.loadLibrary("WindowsFuncJNI");
			return true;
		} catch (UnsatisfiedLinkError e) {
			Logger.getInstance().error("System", "Cannot load the native library WindowsFuncJNI: " + e.getMessage());
			return false;
		}
	}

	public void doRawKeyPressDownV2(int keyCode, int flags) {
		if (LOADED) {
			rawKeyDown(keyCode, flags);
		}
	}

	public void doRawKeyPressUpV2(int keyCode, int flags) {
		if (LOADED) {
			rawKeyUp(keyCode, flags);
		}
	}

	private native void rawKeyDown(int keyCode, int flags);

	private native void rawKeyUp(int keyCode, int flags);
}
