/*
 * Static Twitch connection hub: it builds OAuth and PubSub requests, validates the account token,
 * starts a PubSub client and an IRC chat socket, and keeps the last 100 chat messages. A listener
 * registered on the event bus turns shutdown and reconnect events into connection attempts, which
 * all run on one daemon scheduler thread, one at a time. connect checks the token, stores the
 * channel id and login from validation, starts TwitchPubSub, then joins chat, whose lines are read
 * on a separate daemon thread.
 */
package app.twitch;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.integrations.twitch.events.DebugSimulateEvent;
import app.integrations.twitch.events.KillGhostEvent;
import app.integrations.twitch.events.ReconnectEvent;
import app.integrations.twitch.events.ShutdownEvent;
import app.state.AppSettings;
import app.state.EventBusHolder;
import app.state.HttpClientUtil;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.websocket.DeploymentException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatLookup {

	/**
	 * Cap on stored chat messages; the oldest is dropped past it.
	 */
	private static final int HISTORY_SIZE = 100;
	/**
	 * The port that selects a TLS socket; any other configured port uses a plain socket.
	 */
	private static final int TLS_CHAT_PORT = 6697;
	private static final long RETRY_MS = 10000L;
	private static final String SCOPES = "channel:read:subscriptions bits:read channel:read:redemptions channel:moderate whispers:read";

	/**
	 * Oldest message first; accessed only through the synchronized addMessage and findMessage.
	 */
	private static final List<ChatMessage> history = new ArrayList<>();
	/**
	 * Single daemon thread named Twitch; scheduled connects run on it in turn and it does not keep
	 * the JVM alive.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Twitch");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Last scheduled attempt, cancelled whenever another is scheduled so only the newest one
	 * waits.
	 */
	private static ScheduledFuture<?> pending;
	private static volatile boolean connected;
	/**
	 * Current chat socket; a reader thread compares its own socket against it to tell a replaced
	 * socket from a lost one.
	 */
	private static volatile Socket chatSocket;
	private static int nonce;

	static {
		// Loading the class registers one instance on the bus, so the @Subscribe handlers work
		// without callers creating an instance.
		EventBusHolder.getBus().register(new ChatLookup());
	}

	private ChatLookup() {
	}

	public static String getChannelId() {
		return Pref.getInstance().getString("twitchChannelId");
	}

	public static String getModeratorTopicId() {
		// Example: channel id "123" gives topic "123.123".
		return getChannelId() + "." + getChannelId();
	}

	public static String getAuthToken() {
		String token = Pref.getInstance().getTwitchAccountToken().trim();
		// Strips an "oauth:" prefix, so "oauth:abc" and "abc" both give "abc".
		return token.startsWith("oauth:") ? token.substring(6) : token;
	}

	public static String getAuthUrl() {
		AppSettings settings = AppSettings.getInstance();
		return idUrl() + "/oauth2/authorize?response_type=token&client_id=" + encode(settings.getString("twitch_client_id", ""))
				+ "&redirect_uri=" + encode(settings.getString("twitch_redirect_uri", "http://localhost")) + "&scope=" + encode(SCOPES);
	}

	public static String getUrl() {
		return getAuthUrl();
	}

	public static synchronized JSONObject buildListenRequest(String[] topics) {
		JSONObject data = new JSONObject();
		data.put("topics", new JSONArray(topics));
		data.put("auth_token", getAuthToken());
		JSONObject request = new JSONObject();
		request.put("type", "LISTEN");
		// Pre-increment gives "listen-1" on the first call, then "listen-2"; synchronized keeps
		// nonces distinct across threads.
		request.put("nonce", "listen-" + (++nonce));
		request.put("data", data);
		return request;
	}

	public static int tierFromPlan(String subPlan) {
		// "1000" and "Prime" give tier 1, "2000" gives 2, "3000" gives 3, anything else 0; a null
		// plan makes the switch throw NullPointerException.
		switch (subPlan) {
		case "1000":
		case "Prime":
			return 1;
		case "2000":
			return 2;
		case "3000":
			return 3;
		default:
			return 0;
		}
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void reconnect() {
		schedule(0L, true);
	}

	public static void trigger(String json) {
		EventBusHolder.getBus().post(new DebugSimulateEvent(json));
	}

	public static void onPubSubConnected() {
		Logger.getInstance().info("Twitch", "Twitch PubSub connected for channel " + getChannelId());
	}

	public static void onListenSuccess() {
		connected = true;
		Logger.getInstance().info("Twitch", "Twitch PubSub is listening to the channel topics.");
	}

	public static void onBadAuth() {
		connected = false;
		Logger.getInstance().error("Twitch", "Twitch refused the account token (ERR_BADAUTH). Authenticate your Twitch account again.");
	}

	public static synchronized ChatMessage findMessage(int index) {
		// Counts back from the newest: 1 is the latest message; with 5 stored, 5 is the oldest and
		// 6 gives null, as does 0.
		return index >= 1 && index <= history.size() ? history.get(history.size() - index) : null;
	}

	private static synchronized void addMessage(ChatMessage message) {
		history.add(message);
		if (history.size() > HISTORY_SIZE) {
			history.remove(0);
		}
	}

	@Subscribe
	public void onShutdown(ShutdownEvent event) {
		connected = false;
		// Retries after 10 seconds; that attempt connects only if connected is still false by
		// then.
		schedule(RETRY_MS, false);
	}

	@Subscribe
	public void onReconnect(ReconnectEvent event) {
		schedule(0L, true);
	}

	private static synchronized void schedule(long delay, boolean force) {
		if (pending != null) {
			// cancel(false) lets an attempt already running finish; only a waiting one is dropped.
			pending.cancel(false);
		}
		pending = scheduler.schedule(() -> {
			// force bypasses the connected check; a non-forced attempt is skipped once connected
			// is true.
			if (force || !connected) {
				connect();
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	private static void connect() {
		String token = getAuthToken();
		// Without a token it posts a KillGhostEvent and returns without scheduling a retry.
		if (token.isBlank()) {
			Logger.getInstance().info("Twitch", "No Twitch account token, Twitch stays disconnected.");
			EventBusHolder.getBus().post(new KillGhostEvent("-999"));
			return;
		}
		// Runs first so the login it stores is ready for connectChat below.
		validate(token);
		try {
			// Only a deployment failure schedules a retry; chat is attempted either way.
			new TwitchPubSub("ChatLookup");
		} catch (DeploymentException e) {
			schedule(RETRY_MS, false);
		}
		connectChat();
	}

	private static void validate(String token) {
		String response = HttpClientUtil.request(idUrl() + "/oauth2/validate", "OAuth " + token, "", null);
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("user_id")) {
				Pref.getInstance().putString("twitchChannelId", json.getString("user_id"));
				Pref.getInstance().putString("twitchLogin", json.optString("login"));
			} else {
				Logger.getInstance().error("Twitch", "The Twitch account token is not valid: " + json.optString("message"));
			}
		} catch (JSONException e) {
			Logger.getInstance().error("Twitch", "Could not validate the Twitch account token: " + response);
		}
	}

	private static void connectChat() {
		try {
			if (chatSocket != null) {
				chatSocket.close();
			}
		} catch (IOException ignored) {
		}
		chatSocket = null;
		String token = Pref.getInstance().getTwitchChatToken().trim();
		String login = Pref.getInstance().getString("twitchLogin").toLowerCase();
		// Chat needs both a chat token and the stored login; either blank leaves chat off.
		if (token.isBlank() || login.isBlank()) {
			return;
		}
		try {
			int port = AppSettings.getInstance().getInt("twitch_chat_port", TLS_CHAT_PORT);
			// Port 6697 gets TLS with HTTPS-style host name checking; the host defaults to
			// irc.chat.twitch.tv and the connect timeout is 5 seconds.
			if (port == TLS_CHAT_PORT) {
				SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
				SSLParameters params = sslSocket.getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				sslSocket.setSSLParameters(params);
				chatSocket = sslSocket;
			} else {
				chatSocket = new Socket();
			}
			chatSocket.connect(new InetSocketAddress(AppSettings.getInstance().getString("twitch_chat_host", "irc.chat.twitch.tv"), port), 5000);
		} catch (IOException e) {
			Logger.getInstance().error("Twitch", "Could not connect to Twitch chat: " + e.getMessage());
			return;
		}
		// The reader keeps its own reference, since a later connect may replace chatSocket.
		Socket socket = chatSocket;
		// Chat wants the "oauth:" prefix, added when missing, the reverse of getAuthToken.
		Thread reader = new Thread(() -> readChat(socket, token.startsWith("oauth:") ? token : "oauth:" + token, login), "Twitch chat");
		reader.setDaemon(true);
		reader.start();
	}

	private static void readChat(Socket socket, String token, String login) {
		// try-with-resources closes the socket however reading ends.
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write("PASS " + token + "\r\nNICK " + login + "\r\nJOIN #" + login + "\r\n");
			out.flush();
			Logger.getInstance().info("Twitch", "Joined Twitch chat #" + login);
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("PING")) {
					// The reply repeats the payload, e.g. "PING :tmi.twitch.tv" is answered with
					// "PONG :tmi.twitch.tv".
					out.write("PONG" + line.substring(4) + "\r\n");
					out.flush();
					continue;
				}
				int command = line.indexOf(" PRIVMSG #");
				int text = command < 0 ? -1 : line.indexOf(" :", command);
				// For ":nick!u@h PRIVMSG #chan :hello" the sender is "nick" and the text "hello";
				// without an earlier '!' the sender runs up to the command, and lines not starting
				// with ':' are skipped.
				if (line.startsWith(":") && text > 0) {
					int nickEnd = line.indexOf('!');
					addMessage(new ChatMessage(line.substring(1, nickEnd > 0 && nickEnd < command ? nickEnd : command), line.substring(text + 2)));
				}
			}
		} catch (IOException e) {
			// Logs only when this socket is still current, so one closed by a reconnect ends
			// quietly.
			if (socket == chatSocket) {
				Logger.getInstance().error("Twitch", "Twitch chat connection lost: " + e.getMessage());
			}
		}
	}

	private static String idUrl() {
		return AppSettings.getInstance().getString("twitch_id_url", "https://id.twitch.tv");
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
