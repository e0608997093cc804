/*
 * When pressed, opens a fixed web page in the system browser. The settings window passed to the
 * constructor is not kept.
 */
package app.gui.settings;

import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class GetChatTokenHandler implements EventHandler<ActionEvent> {
    GetChatTokenHandler(SettingsWindow view) {
    }

    @Override
    public final void handle(ActionEvent event) {
        DesktopUtils.browse("https://twitchapps.com/tmi/");
    }
}
