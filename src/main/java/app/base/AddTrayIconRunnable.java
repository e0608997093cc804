package app.base;

import app.state.SystemTrayHelper;

/**
 * {@link Runnable} that adds the system tray icon
 * via {@link SystemTrayHelper#addTrayIcon()}.
 */
final class AddTrayIconRunnable implements Runnable {

    AddTrayIconRunnable(MainStage mainStage) {
    }

    /**
     * Keeps no state; each run adds the tray icon through the static helper.
     */
    @Override
    public final void run() {
        SystemTrayHelper.addTrayIcon();
    }
}
