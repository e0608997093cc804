package app.gui.settings;

/**
 * Runnable whose only work, each time it runs, is to refresh the owning settings window.
 */
final class RefreshAfterBackupRunnable implements Runnable {
    private SettingsWindow owner;

    RefreshAfterBackupRunnable(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        this.owner.refresh();
    }
}
