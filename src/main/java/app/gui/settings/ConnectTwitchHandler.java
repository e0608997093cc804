/*
 * When pressed, opens the system browser at the address returned by ChatLookup.getUrl(). The
 * settings window passed to the constructor is ignored.
 */
package app.gui.settings;

import app.twitch.ChatLookup;
import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ConnectTwitchHandler implements EventHandler<ActionEvent> {
    ConnectTwitchHandler(SettingsWindow view) {
    }

    @Override
    public final void handle(ActionEvent event) {
        DesktopUtils.browse(ChatLookup.getUrl());
    }
}
