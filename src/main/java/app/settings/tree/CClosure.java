package app.settings.tree;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

final class CClosure implements EventHandler<KeyEvent> {

    private PageImportDialog dialog;

    CClosure(PageImportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handle(KeyEvent e) {
        CClosure _this = this;
        if (e.getCode() == KeyCode.ESCAPE) {
            _this.dialog.hide();
        }
        e.consume();
    }
}
