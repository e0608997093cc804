/*
 * Click handler for id 11's chat link; it opens a fixed token page through DesktopUtils.
 */
package app.onboarding2;

import app.state.DesktopUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TwitchChatLinkHandler implements EventHandler<ActionEvent>
{
    @Override
    public void handle(final ActionEvent event)
    {
        DesktopUtils.openUrl("https://twitchapps.com/tmi/");
    }
}
