/*
 * Key handler for the page import dialog: Escape hides the dialog, and every key event, Escape or
 * not, is consumed so it goes no further.
 */
package app.settings.tree;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

final class ImportDialogEscapeHandler implements EventHandler<KeyEvent> {

    private PageImportDialog dialog;

    ImportDialogEscapeHandler(PageImportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handle(KeyEvent e) {
        ImportDialogEscapeHandler _this = this;
        if (e.getCode() == KeyCode.ESCAPE) {
            _this.dialog.hide();
        }
        e.consume();
    }
}
