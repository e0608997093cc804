package app.base;

import app.views.DialogContent;
import app.views.DialogHelper;
import app.views.factory.DialogFactory;
import app.frames.Messages;
import app.upgrade.stages.ProUpgradeStage;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * {@link EventHandler} that tells the user the plugin needs Pro and opens
 * the {@link ProUpgradeStage} when the dialog is confirmed.
 */
final class ImportPluginNeedsProHandler implements EventHandler<ActionEvent> {

    ImportPluginNeedsProHandler(MainStage mainStage) {
    }

    @Override
    public final void handle(ActionEvent event) {
        DialogContent dc = DialogFactory.createDialogContent(-1);
        dc.message = Messages.get("ProUpgrade.msg_use_plugin_needs_pro");
        int result = DialogHelper.showDialog(2, dc, true, true);
        // Only OK opens the upgrade window, owned by the static MainStage instance; any other
        // result does nothing.
        if (result == DialogHelper.OK_RESULT) {
            // Open the ProUpgradeStage window.
            ProUpgradeStage pus = new ProUpgradeStage(MainStage.instance);
            pus.show();
        }
    }
}
