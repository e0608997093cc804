/*
 * Maps key presses to the edit hooks of the main window's current tab, plus a plugin import that
 * needs no tab. Each shortcut is checked in its own if, so one event can match only the branch for
 * its key code. A missing current tab turns the tab shortcuts into no-ops.
 */
package app.base;

import app.state.DesktopUtils;
import app.state.SystemTrayHelper;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * KeyEvent handler that implements the global keyboard shortcuts:
 * <ul>
 *   <li>Ctrl/Cmd+A — select all</li>
 *   <li>Ctrl/Cmd+B — import plugin</li>
 *   <li>Ctrl/Cmd+C — copy</li>
 *   <li>Ctrl/Cmd+V — paste</li>
 *   <li>ESC — cancel</li>
 *   <li>DELETE / BACK_SPACE — delete</li>
 * </ul>
 */
final class GlobalShortcutKeyHandler implements EventHandler<KeyEvent> {

    private MainStage mainStage;

    GlobalShortcutKeyHandler(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    @Override
    public final void handle(KeyEvent k) {
        BasePane currentTabPane = mainStage.getCurrentTabContent();
        boolean controlKey = k.isControlDown();

        // On macOS the Command key replaces Control, so Control combinations do not trigger
        // shortcuts there.
        if (SystemTrayHelper.isMac()) {
            // Mac OS x
            controlKey = k.isMetaDown();
        }

        if (k.getCode() == KeyCode.A && controlKey) {
            if(currentTabPane != null) {
                currentTabPane.selectAll();
            }
        }
        // The import works even with no current tab, and it uses the static MainStage instance
        // rather than the stored mainStage.
        if (k.getCode() == KeyCode.B && controlKey) {
            DesktopUtils.importPlugin(MainStage.instance);
        }
        if (k.getCode() == KeyCode.C && controlKey) {
            if(currentTabPane != null) {
                currentTabPane.copy();
            }
        }
        if (k.getCode() == KeyCode.V && controlKey) {
            if(currentTabPane != null) {
                currentTabPane.paste();
            }
        }
        // Escape, Delete and Backspace need no modifier key.
        if (k.getCode() == KeyCode.ESCAPE) {
            if(currentTabPane != null) {
                currentTabPane.cancel();
            }
        }
        if (k.getCode() == KeyCode.DELETE || k.getCode() == KeyCode.BACK_SPACE) {
            if(currentTabPane != null) {
                currentTabPane.delete();
            }
        }
        // Every key event is consumed, whether or not it matched, so none travels on to later
        // handlers.
        k.consume();
    }
}
