/*
 * Timer task run two seconds after the last edit to id 6's password; it logs to standard error,
 * then asks ConfigState to reconnect.
 */
package app.onboarding2;

import app.integrations.streaming.setup.ConfigState;

import java.util.TimerTask;

final class ObsReconnectTask extends TimerTask
{
    @Override
    public void run()
    {
        System.err.println("Reconnecting OBS");
        // Connect to OBS
        ConfigState.getInstance().reconnect();
    }
}
