package app.gui.settings;

import app.twitch.ChatLookup;
import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class DClosure11 implements EventHandler<ActionEvent> {
    DClosure11(SettingsWindow view) {
    }

    @Override
    public final void handle(ActionEvent event) {
        DesktopUtils.browse(ChatLookup.getUrl());
    }
}
