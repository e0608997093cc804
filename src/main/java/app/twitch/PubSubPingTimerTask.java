/*
 * Timer task that sends a PubSub PING message through the given TwitchPubSub each time it runs.
 */
package app.twitch;

import java.util.TimerTask;

final class PubSubPingTimerTask extends TimerTask {
	private final TwitchPubSub pubSub;

	PubSubPingTimerTask(TwitchPubSub pubSub) {
		this.pubSub = pubSub;
	}

	@Override
	public final void run() {
		this.pubSub.sendMessage("{\"type\":\"PING\"}");
	}
}
