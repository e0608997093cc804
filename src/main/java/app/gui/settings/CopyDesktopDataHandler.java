/*
 * Copies the key/value rows of the settings window's data list to the system clipboard as plain
 * text.
 */
package app.gui.settings;

import app.core.model.DataEntry;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CopyDesktopDataHandler implements EventHandler<ActionEvent> {
    private SettingsWindow owner;

    CopyDesktopDataHandler(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Builds a header followed by one "key: value" line per entry, in list order. An empty
        // list copies only the header.
        String str = "Desk Deck desktop data: \n\n";
        for (DataEntry entry : this.owner.dataList.getItems()) {
            StringBuilder sb = new StringBuilder(String.valueOf(str));
            sb.append(entry.getKey());
            str = sb.append(": ").append(entry.getValue()).append("\n").toString();
        }
        StringSelection stringSelection = new StringSelection(str);
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The selection is also passed as its own clipboard owner, which StringSelection supports.
        systemClipboard.setContents(stringSelection, stringSelection);
    }
}
