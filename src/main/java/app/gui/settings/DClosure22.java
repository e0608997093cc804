package app.gui.settings;

final class DClosure22 implements Runnable {
    private SettingsWindow owner;

    DClosure22(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        this.owner.refresh();
    }
}
