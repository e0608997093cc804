package app.gui.settings;

final class DClosure15 implements Runnable {
    private SettingsWindow owner;

    DClosure15(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        this.owner.refresh();
    }
}
