package app.gui.settings;

/**
 * Runnable that calls refresh() on the owning settings window each time it is run.
 */
final class RefreshAfterHueLinkRunnable implements Runnable {
    private SettingsWindow owner;

    RefreshAfterHueLinkRunnable(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        this.owner.refresh();
    }
}
