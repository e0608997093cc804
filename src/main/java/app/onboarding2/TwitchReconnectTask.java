/*
 * Timer task run two seconds after the last edit to the chat token; it restarts the chat
 * connection through event-bus posts and ChatLookup.
 */
package app.onboarding2;

import app.state.EventBusHolder;
import app.twitch.ChatLookup;
import app.integrations.twitch.events.KillGhostEvent;
import app.integrations.twitch.events.ShutdownEvent;
import app.twitch.events.TwitchStartEvent;

import java.util.TimerTask;

final class TwitchReconnectTask extends TimerTask
{
    @Override
    public void run()
    {
        System.err.println("Reconnecting Twitch");

        String twitchAuthToken = ChatLookup.getAuthToken();

        // A blank auth token makes the task do nothing, so no events are posted and no reconnect
        // happens before an account token exists.
        if(!twitchAuthToken.isBlank())
        {
            // The start, ghost-removal and shutdown events are posted in this order before
            // ChatLookup reconnects. They are posted on the timer thread.
            EventBusHolder.getBus().post(new TwitchStartEvent());

            EventBusHolder.getBus().post(new KillGhostEvent("-999"));

            // Proceed to reload
            EventBusHolder.getBus().post(new ShutdownEvent());
            ChatLookup.reconnect();
        }
    }
}
