/*
 * Hides the settings stage when Escape is pressed.
 */
package app.gui.settings;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

final class SettingsEscapeHandler implements EventHandler<KeyEvent> {
    private SettingsWindow owner;

    SettingsEscapeHandler(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(KeyEvent keyEvent) {
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
            this.owner.stage.hide();
        }
        // Every key event is consumed, not just Escape, so no key press reaching this handler
        // propagates further.
        keyEvent.consume();
    }
}
