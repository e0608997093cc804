package app.base;

import app.state.SystemTrayHelper;

/**
 * {@link Runnable} that adds the system tray icon
 * via {@link SystemTrayHelper#addTrayIcon()}.
 */
final class BClosure9 implements Runnable {

    BClosure9(MainStage mainStage) {
    }

    @Override
    public final void run() {
        SystemTrayHelper.addTrayIcon();
    }
}
