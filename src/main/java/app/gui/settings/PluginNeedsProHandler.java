/*
 * Tells the user that using the plugin needs the Pro upgrade. If they accept, opens the upgrade
 * stage with the settings stage as parent.
 */
package app.gui.settings;

import app.views.DialogContent;
import app.views.DialogHelper;
import app.views.factory.DialogFactory;
import app.frames.Messages;
import app.upgrade.stages.ProUpgradeStage;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class PluginNeedsProHandler implements EventHandler<ActionEvent> {
    private SettingsWindow owner;

    PluginNeedsProHandler(SettingsWindow view) {
        this.owner = view;
    }

    @Override
    public final void handle(ActionEvent event) {
        DialogContent content = DialogFactory.create(-1);
        content.message = Messages.get("ProUpgrade.msg_use_plugin_needs_pro");
        // The upgrade stage opens only when the dialog result equals DialogHelper.OK. Any other
        // result does nothing further.
        if (DialogHelper.showDialog(2, content, true, true) == DialogHelper.OK) {
            new ProUpgradeStage(this.owner.stage).show();
        }
    }
}
