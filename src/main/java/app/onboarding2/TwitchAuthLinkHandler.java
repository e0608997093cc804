/*
 * Click handler for id 11's account link; it opens the authorization address that ChatLookup
 * supplies in the desktop's handler.
 */
package app.onboarding2;

import app.state.DesktopUtils;
import app.twitch.ChatLookup;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TwitchAuthLinkHandler implements EventHandler<ActionEvent>
{
    @Override
    public void handle(final ActionEvent event)
    {
        DesktopUtils.openUrl(ChatLookup.getAuthUrl());
    }
}
