package app.base;

import app.core.dialogs.AlertHelper;
import app.frames.Messages;
import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * {@link EventHandler} that calls {@link DesktopUtils#importIconPack};
 * on success shows the "import_icon_pack_succesful" confirmation dialog.
 */
final class ImportIconPackHandler implements EventHandler<ActionEvent> {

    ImportIconPackHandler(MainStage mainStage) {
    }

    @Override
    public final void handle(ActionEvent event) {
        // The success alert shows only for a non-null result; null shows nothing.
        if (DesktopUtils.importIconPack(MainStage.instance) != null) {
            AlertHelper.showAlert(Messages.get("SettingsStage.import_icon_pack_succesful"));
        }
    }
}
