package app.twitch;

import java.util.TimerTask;

final class CClosure extends TimerTask {
	private final TwitchPubSub pubSub;

	CClosure(TwitchPubSub pubSub) {
		this.pubSub = pubSub;
	}

	@Override
	public final void run() {
		this.pubSub.sendMessage("{\"type\":\"PING\"}");
	}
}
