/*
 * Keeps one Twitch PubSub WebSocket connection open, listens on a channel's topics, and turns each
 * incoming JSON message into shared state values and event-bus events. The constructor connects
 * through the javax.websocket container, starts a ping timer and registers on the event bus. The
 * container then calls onOpen, which builds the topic names, sends a LISTEN request and posts a
 * KillGhostEvent so that other live instances close themselves. Text frames pass from onMessage
 * through handleMessage and dispatchTopic to one static handler per topic; each handler unpacks
 * the nested message string, writes StateRegistry values and then posts a typed event carrying an
 * ActionContext. The session, the killed flag and both timers are shared by onOpen, sendMessage,
 * disconnect and the ghost-kill handler, and once killed is set, onMessage and sendMessage stop at
 * their checks until onOpen runs again.
 */
package app.twitch;

import app.core.model.ActionContext;
import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.core.states.MuteState;
import app.core.states.StateRegistry;
import app.integrations.twitch.events.BitsEvent;
import app.integrations.twitch.events.ChannelPointsEvent;
import app.integrations.twitch.events.DebugSimulateEvent;
import app.integrations.twitch.events.EmoteOnlyModeEvent;
import app.integrations.twitch.events.FollowEvent;
import app.integrations.twitch.events.FollowersModeEvent;
import app.integrations.twitch.events.KillGhostEvent;
import app.integrations.twitch.events.R9kModeEvent;
import app.integrations.twitch.events.ReconnectEvent;
import app.integrations.twitch.events.ShutdownEvent;
import app.integrations.twitch.events.SlowModeEvent;
import app.integrations.twitch.events.SubscriptionEvent;
import app.integrations.twitch.events.WhisperEvent;
import app.integrations.twitch.model.TwitchSource;
import app.state.AppSettings;
import app.state.EventBusHolder;
import app.state.TextFlag;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.net.URI;
import java.util.Timer;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Annotated client endpoint. The constructor passes this very instance to connectToServer, so the
 * container calls the OnOpen, OnMessage, OnError and OnClose methods of the object that was
 * constructed, and each object holds at most one session at a time.
 */
@ClientEndpoint
public final class TwitchPubSub {

   /**
    * Set in onOpen and set back to null by onClose, disconnect and a ghost kill. While it is null,
    * sendMessage drops outgoing text without any log line.
    */
   private Session session = null;
   /**
    * Gates both directions: onMessage skips handling and sendMessage refuses to send while it is
    * true. Only onOpen sets it back to false.
    */
   private boolean killed = false;
   /**
    * A java.util.Timer cannot take new tasks after cancel, and onClose, disconnect and the
    * ghost-kill handler all cancel it. Because onOpen does not reschedule it, an instance that has
    * been closed never pings again.
    */
   private Timer pingTimer = new Timer();
   /**
    * Cancelled together with pingTimer in onClose, disconnect and the ghost-kill handler.
    */
   private Timer watchdogTimer = new Timer();
   // Sample PubSub payloads.
   public static final String SAMPLE_SUB_GIFT_EVENT =
         "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1." + ChatLookup.getChannelId() + "\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"gifter_one\\\",\\\"display_name\\\":\\\"GifterOne\\\",\\\"channel_name\\\":\\\"demo_channel\\\",\\\"user_id\\\":\\\"41819692\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"recipient_id\\\":\\\"29160791\\\",\\\"recipient_user_name\\\":\\\"recipient_one\\\",\\\"recipient_display_name\\\":\\\"recipient_one\\\",\\\"time\\\":\\\"2021-01-27T06:39:27.001579043Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"1000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (demo_channel)\\\",\\\"months\\\":1,\\\"context\\\":\\\"subgift\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
   /**
    * Like the other samples, the topic is joined with ChatLookup.getChannelId() when the class
    * initializes. Such a sample therefore matches a listening topic built in onOpen only if the
    * channel id is still the same by then. Each sample has the envelope handleMessage reads: type
    * MESSAGE, plus a data object holding the topic and a message string of nested JSON.
    */
   public static final String SAMPLE_SUB_EVENT =
         "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1." + ChatLookup.getChannelId() + "\",\"message\":\"{\\\"benefit_end_month\\\":3,\\\"user_name\\\":\\\"subscriber_two\\\",\\\"display_name\\\":\\\"SubscriberTwo\\\",\\\"channel_name\\\":\\\"demo_channel\\\",\\\"user_id\\\":\\\"157223031\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"time\\\":\\\"2021-01-27T08:27:25.176741378Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"1000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (demo_channel)\\\",\\\"months\\\":0,\\\"cumulative_months\\\":1,\\\"context\\\":\\\"sub\\\",\\\"is_gift\\\":false,\\\"multi_month_duration\\\":0}\"}}";
   public static final String SAMPLE_ANON_SUB_GIFT_EVENT =
         "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1." + ChatLookup.getChannelId() + "\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"gifter_three\\\",\\\"display_name\\\":\\\"GifterThree\\\",\\\"channel_name\\\":\\\"demo_channel\\\",\\\"user_id\\\":\\\"280468270\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"recipient_id\\\":\\\"535760157\\\",\\\"recipient_user_name\\\":\\\"recipient_two\\\",\\\"recipient_display_name\\\":\\\"RecipientTwo\\\",\\\"time\\\":\\\"2021-01-27T08:44:02.898516576Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"2000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (demo_channel)\\\",\\\"months\\\":1,\\\"context\\\":\\\"anonsubgift\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
   /**
    * Its context is "resub", so handleSubscription takes case 2: the recipient fields are set to
    * the sender's own names. SUB_IS_GIFT becomes "0" because that flag is computed from the
    * context text, and the is_gift field is not read.
    */
   public static final String SAMPLE_RESUB_GIFT_EVENT =
         "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1." + ChatLookup.getChannelId() + "\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"gifter_three\\\",\\\"display_name\\\":\\\"GifterFour\\\",\\\"channel_name\\\":\\\"demo_channel\\\",\\\"user_id\\\":\\\"280468270\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"recipient_id\\\":\\\"535760157\\\",\\\"recipient_user_name\\\":\\\"recipient_two\\\",\\\"recipient_display_name\\\":\\\"RecipientTwo\\\",\\\"time\\\":\\\"2021-01-27T08:44:02.898516576Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"3000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (demo_channel)\\\",\\\"months\\\":1,\\\"context\\\":\\\"resub\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
   public static final String SAMPLE_SUB_GIFT_EVENT_2 =
         "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1." + ChatLookup.getChannelId() + "\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"gifter_five\\\",\\\"display_name\\\":\\\"gifter_five\\\",\\\"channel_name\\\":\\\"demo_channel_two\\\",\\\"user_id\\\":\\\"508711451\\\",\\\"channel_id\\\":\\\"164328627\\\",\\\"recipient_id\\\":\\\"103367197\\\",\\\"recipient_user_name\\\":\\\"recipient_three\\\",\\\"recipient_display_name\\\":\\\"recipient_three\\\",\\\"time\\\":\\\"2021-04-22T03:09:44.485434982Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"1000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (demo_channel_two)\\\",\\\"months\\\":1,\\\"context\\\":\\\"subgift\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
   /**
    * The message string decodes to an object of type whisper_received whose data_object holds
    * tags.display_name, tags.login and body, which are the three fields handleWhisper reads.
    */
   public static final String SAMPLE_WHISPER_EVENT =
         "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"whispers." + ChatLookup.getChannelId() + "\",\"message\":\"{\\\"type\\\":\\\"whisper_received\\\",\\\"data\\\":\\\"{\\\\\\\"message_id\\\\\\\":\\\\\\\"8908bcbc-a833-42ff-b003-c98ea49b7f5e\\\\\\\",\\\\\\\"id\\\\\\\":10,\\\\\\\"thread_id\\\\\\\":\\\\\\\"108665100_426343701\\\\\\\",\\\\\\\"body\\\\\\\":\\\\\\\"hey\\\\\\\",\\\\\\\"sent_ts\\\\\\\":1628273296,\\\\\\\"from_id\\\\\\\":426343701,\\\\\\\"tags\\\\\\\":{\\\\\\\"login\\\\\\\":\\\\\\\"sender_account\\\\\\\",\\\\\\\"display_name\\\\\\\":\\\\\\\"Sender_Account\\\\\\\",\\\\\\\"color\\\\\\\":\\\\\\\"\\\\\\\",\\\\\\\"emotes\\\\\\\":[],\\\\\\\"badges\\\\\\\":[]},\\\\\\\"recipient\\\\\\\":{\\\\\\\"id\\\\\\\":108665100,\\\\\\\"username\\\\\\\":\\\\\\\"receiver_account\\\\\\\",\\\\\\\"display_name\\\\\\\":\\\\\\\"Receiver_Account\\\\\\\",\\\\\\\"color\\\\\\\":\\\\\\\"\\\\\\\"},\\\\\\\"nonce\\\\\\\":\\\\\\\"6c3597652adc02a26779f84f9d72340e\\\\\\\"}\\\",\\\"data_object\\\":{\\\"message_id\\\":\\\"8908bcbc-a833-42ff-b003-c98ea49b7f5e\\\",\\\"id\\\":10,\\\"thread_id\\\":\\\"108665100_426343701\\\",\\\"body\\\":\\\"hey\\\",\\\"sent_ts\\\":1628273296,\\\"from_id\\\":426343701,\\\"tags\\\":{\\\"login\\\":\\\"sender_account\\\",\\\"display_name\\\":\\\"Sender_Account\\\",\\\"color\\\":\\\"\\\",\\\"emotes\\\":[],\\\"badges\\\":[]},\\\"recipient\\\":{\\\"id\\\":108665100,\\\"username\\\":\\\"receiver_account\\\",\\\"display_name\\\":\\\"Receiver_Account\\\",\\\"color\\\":\\\"\\\"},\\\"nonce\\\":\\\"6c3597652adc02a26779f84f9d72340e\\\"}}\"}}";
   /**
    * Traced through handleBits: user_name is JSON null, so optString falls back to "Anonymous".
    * bits_used 5 and total_bits_used 214 become the context strings "5" and "214", and
    * is_anonymous true becomes "1".
    */
   public static final String SAMPLE_BITS_EVENT =
         "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-bits-events-v2." + ChatLookup.getChannelId() + "\",\"message\":\"{\\\"data\\\":{\\\"user_name\\\":null,\\\"channel_name\\\":\\\"demo_channel_two\\\",\\\"user_id\\\":null,\\\"channel_id\\\":\\\"164328627\\\",\\\"time\\\":\\\"2021-10-28T13:43:10.804096212Z\\\",\\\"chat_message\\\":\\\"Anon5\\\",\\\"bits_used\\\":5,\\\"total_bits_used\\\":214,\\\"is_anonymous\\\":true,\\\"context\\\":\\\"cheer\\\",\\\"badge_entitlement\\\":null},\\\"version\\\":\\\"1.0\\\",\\\"message_type\\\":\\\"bits_event\\\",\\\"message_id\\\":\\\"f3d40d58-60ef-55c6-b217-0c0bd98b2cdc\\\"}\"}}";
   /**
    * Traced through handleRedemption: the reward title is "Headpats" and cost 100 becomes the
    * context string "100". The redemption has no user_input, so REDEEM_USER_INPUT is set to "" in
    * both the state registry and the context.
    */
   public static final String SAMPLE_REWARD_REDEEMED_EVENT = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-points-channel-v1." + ChatLookup.getChannelId() + "\",\"message\":\"{\\\"type\\\":\\\"reward-redeemed\\\",\\\"data\\\":{\\\"timestamp\\\":\\\"2022-01-04T20:09:30.757386945Z\\\",\\\"redemption\\\":{\\\"id\\\":\\\"6c2f330d-42d4-4133-9976-3c928c5dee0a\\\",\\\"user\\\":{\\\"id\\\":\\\"29341446\\\",\\\"login\\\":\\\"viewer_six\\\",\\\"display_name\\\":\\\"ViewerSix\\\"},\\\"channel_id\\\":\\\"29341446\\\",\\\"redeemed_at\\\":\\\"2022-01-04T20:09:30.757386945Z\\\",\\\"reward\\\":{\\\"id\\\":\\\"fc3a7903-94c4-44c9-bbb7-c51e5b92080d\\\",\\\"channel_id\\\":\\\"29341446\\\",\\\"title\\\":\\\"Headpats\\\",\\\"prompt\\\":\\\"Gib me head pats plz!\\\",\\\"cost\\\":100,\\\"is_user_input_required\\\":false,\\\"is_sub_only\\\":false,\\\"image\\\":null,\\\"default_image\\\":{\\\"url_1x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-1.png\\\",\\\"url_2x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-2.png\\\",\\\"url_4x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-4.png\\\"},\\\"background_color\\\":\\\"#1F69FF\\\",\\\"is_enabled\\\":true,\\\"is_paused\\\":false,\\\"is_in_stock\\\":false,\\\"max_per_stream\\\":{\\\"is_enabled\\\":false,\\\"max_per_stream\\\":0},\\\"should_redemptions_skip_request_queue\\\":false,\\\"template_id\\\":null,\\\"updated_for_indicator_at\\\":\\\"2021-12-21T20:15:07.818481896Z\\\",\\\"max_per_user_per_stream\\\":{\\\"is_enabled\\\":false,\\\"max_per_user_per_stream\\\":0},\\\"global_cooldown\\\":{\\\"is_enabled\\\":true,\\\"global_cooldown_seconds\\\":60},\\\"redemptions_redeemed_current_stream\\\":null,\\\"cooldown_expires_at\\\":\\\"2022-01-04T20:10:30Z\\\"},\\\"status\\\":\\\"UNFULFILLED\\\"}}}\"}}";
   public static final String SAMPLE_REWARD_REDEEMED_EVENT_2 = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-points-channel-v1." + ChatLookup.getChannelId() + "\",\"message\":\"{\\\"type\\\":\\\"reward-redeemed\\\",\\\"data\\\":{\\\"timestamp\\\":\\\"2022-05-01T10:00:12.989196044Z\\\",\\\"redemption\\\":{\\\"id\\\":\\\"45c44387-e281-47c3-b334-15ebc7c1d619\\\",\\\"user\\\":{\\\"id\\\":\\\"93159740\\\",\\\"login\\\":\\\"viewer_seven\\\",\\\"display_name\\\":\\\"ViewerSeven\\\"},\\\"channel_id\\\":\\\"93159740\\\",\\\"redeemed_at\\\":\\\"2022-05-01T10:00:12.989196044Z\\\",\\\"reward\\\":{\\\"id\\\":\\\"ffb8001b-505f-4aec-ab62-08f1b7874717\\\",\\\"channel_id\\\":\\\"93159740\\\",\\\"title\\\":\\\"Chocobo Rush!\\\",\\\"prompt\\\":\\\"\\\",\\\"cost\\\":500,\\\"is_user_input_required\\\":false,\\\"is_sub_only\\\":false,\\\"image\\\":null,\\\"default_image\\\":{\\\"url_1x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-1.png\\\",\\\"url_2x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-2.png\\\",\\\"url_4x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-4.png\\\"},\\\"background_color\\\":\\\"#0013A3\\\",\\\"is_enabled\\\":true,\\\"is_paused\\\":false,\\\"is_in_stock\\\":false,\\\"max_per_stream\\\":{\\\"is_enabled\\\":false,\\\"max_per_stream\\\":0},\\\"should_redemptions_skip_request_queue\\\":false,\\\"template_id\\\":null,\\\"updated_for_indicator_at\\\":\\\"2021-08-10T15:39:07.882032249Z\\\",\\\"max_per_user_per_stream\\\":{\\\"is_enabled\\\":false,\\\"max_per_user_per_stream\\\":0},\\\"global_cooldown\\\":{\\\"is_enabled\\\":true,\\\"global_cooldown_seconds\\\":180},\\\"redemptions_redeemed_current_stream\\\":null,\\\"cooldown_expires_at\\\":\\\"2022-05-01T10:03:12Z\\\"},\\\"status\\\":\\\"UNFULFILLED\\\"}}}\"}}";
   /**
    * Identity that onTwitchKillGhostClients compares against, so an instance ignores the
    * KillGhostEvent it posts itself from onOpen.
    */
   private String pubSubId;
   /**
    * Read once when the class initializes, so changing twitch_ping_interval later has no effect on
    * running or new instances. The default 60000 ms means one ping task run per minute after the
    * first, which fires one second after construction.
    */
   private static final int pingIntervalMs = AppSettings.get().getInt("twitch_ping_interval", 60000);
   /**
    * Empty until onOpen fills it. dispatchTopic compares incoming topics with these fields
    * case-insensitively, so before onOpen a MESSAGE matches a handler only if its topic is empty.
    */
   private String moderationTopic;
   private String subscribeTopic;
   private String pointsTopic;
   private String bitsTopic;
   private String followTopic;
   private String whisperTopic;
   private String predictionsTopic;
   /**
    * Set only on an ERR_BADAUTH response, before disconnect is called, so that disconnect skips
    * posting ShutdownEvent for an authentication failure.
    */
   private boolean authFailed;

   /**
    * The trigger text is only logged. A DeploymentException from connecting is logged and rethrown
    * to the caller, while any other Exception or Error is logged and swallowed.
    */
   public TwitchPubSub(String trigger) throws DeploymentException {
      new StringBuilder("{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"whispers.").append(ChatLookup.getChannelId())
            .append("\",\"message\":\"{\\\"type\\\":\\\"thread\\\",\\\"data\\\":\\\"{\\\\\\\"id\\\\\\\":\\\\\\\"42559744_210604653\\\\\\\",\\\\\\\"last_read\\\\\\\":29600,\\\\\\\"archived\\\\\\\":false,\\\\\\\"muted\\\\\\\":false,\\\\\\\"spam_info\\\\\\\":{\\\\\\\"likelihood\\\\\\\":\\\\\\\"low\\\\\\\",\\\\\\\"last_marked_not_spam\\\\\\\":0},\\\\\\\"whitelisted_until\\\\\\\":\\\\\\\"2022-04-09T14:38:04Z\\\\\\\"}\\\",\\\"data_object\\\":{\\\"id\\\":\\\"42559744_210604653\\\",\\\"last_read\\\":29600,\\\"archived\\\":false,\\\"muted\\\":false,\\\"spam_info\\\":{\\\"likelihood\\\":\\\"low\\\",\\\"last_marked_not_spam\\\":0},\\\"whitelisted_until\\\":\\\"2022-04-09T14:38:04Z\\\"}}\"}}");
      new StringBuilder("{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"following.").append(ChatLookup.getChannelId())
            .append("\",\"message\":\"{\\\"display_name\\\":\\\"FollowerEight\\\",\\\"username\\\":\\\"follower_eight\\\",\\\"user_id\\\":\\\"120472046\\\"}\"}}");
      // Taken before connecting, because onOpen posts this id in its KillGhostEvent.
      this.pubSubId = AppPaths.nextId();
      this.moderationTopic = "";
      this.subscribeTopic = "";
      this.pointsTopic = "";
      this.bitsTopic = "";
      this.followTopic = "";
      this.whisperTopic = "";
      this.predictionsTopic = "";
      // Reset here so that only a bad-auth RESPONSE on this connection can stop disconnect from
      // posting ShutdownEvent.
      this.authFailed = false;
      Logger.get().info("Twitch", "Start Twitch PubSub with: " + trigger);

      try {
         WebSocketContainer container;
         (container = ContainerProvider.getWebSocketContainer()).setDefaultMaxSessionIdleTimeout(300000L);
         // The URI defaults to the public PubSub endpoint when no twitch_pubsub_url setting
         // exists. This instance is registered as the annotated endpoint, so its OnOpen method
         // receives the session.
         container.connectToServer(this, new URI(AppSettings.get().getString("twitch_pubsub_url", "wss://pubsub-edge.twitch.tv")));
      } catch (DeploymentException e) {
         Logger.get().error("Twitch", "Connecting Twitch PubSub WebSocket: " + e.getMessage());
         // Only a deployment failure reaches the caller, and in that case the timer below is never
         // scheduled and the bus registration never happens.
         throw e;
      } catch (Exception e) {
         Logger.get().error("Twitch", "Twitch PubSub WebSocket execption error: " + e.getMessage());
      } catch (Error e) {
         Logger.get().error("Twitch", "Twitch PubSub WebSocket error: " + e.getMessage());
      }

      // The first run comes after 1000 ms, then repeats every pingIntervalMs with fixed delay.
      // PubSubPingTimerTask receives this instance, and sendMessage leaves PING text out of the
      // log.
      this.pingTimer.schedule(new PubSubPingTimerTask(this), 1000L, pingIntervalMs);
      // Registering lets Guava deliver KillGhostEvent and DebugSimulateEvent to the @Subscribe
      // methods below. disconnect undoes this registration.
      EventBusHolder.getBus().register(this);
   }

   @OnOpen
   public final void onOpen(Session newSession) {
      Logger.get().info("Twitch", "Twitch PubSub connection opened...");
      // The moderation topic uses ChatLookup.getModeratorTopicId(), while every other topic uses
      // the channel id, so these two ids may differ.
      this.moderationTopic = "chat_moderator_actions." + ChatLookup.getModeratorTopicId();
      this.subscribeTopic = "channel-subscribe-events-v1." + ChatLookup.getChannelId();
      this.pointsTopic = "channel-points-channel-v1." + ChatLookup.getChannelId();
      this.bitsTopic = "channel-bits-events-v2." + ChatLookup.getChannelId();
      this.followTopic = "following." + ChatLookup.getChannelId();
      this.whisperTopic = "whispers." + ChatLookup.getChannelId();
      this.predictionsTopic = "predictions-channel-v1." + ChatLookup.getChannelId();
      // Session and flag must be set before sendMessage below: that method drops text while the
      // session is null and refuses it while killed is true.
      this.session = newSession;
      this.killed = false;
      // One LISTEN request covers all seven topics. Responses come back as RESPONSE messages,
      // which handleMessage turns into onListenSuccess or onBadAuth.
      this.sendMessage(ChatLookup.buildListenRequest(
         new String[] {this.moderationTopic, this.pointsTopic, this.subscribeTopic, this.bitsTopic, this.followTopic, this.whisperTopic, this.predictionsTopic})
         .toString());
      // Every other live connection receiving this id shuts itself down.
      EventBusHolder.getBus().post(new KillGhostEvent(this.pubSubId));
      // Runs after the LISTEN request has been handed to the async sender and the ghost-kill event
      // has been posted.
      ChatLookup.onPubSubConnected();
   }

   @OnError
   public final void onError(Session session, Throwable error) {
      // The error is logged at info level. Closing then goes through disconnect, which posts
      // ShutdownEvent unless authentication failed.
      Logger.get().info("Twitch", "Twitch PubSub error: " + error.getMessage());
      this.disconnect();
   }

   @OnClose
   public final void onClose(Session session, CloseReason reason) {
      Logger.get().info("Twitch", "Twitch PubSub closing: " + reason.getCloseCode());
      Logger.get().info("Twitch", "Twitch PubSub closing: " + reason.getReasonPhrase());

      try {
         // Timer.cancel may be called on a timer that is already cancelled, so these guards only
         // absorb unexpected failures. They keep the rest of the close sequence running.
         this.pingTimer.cancel();
      } catch (Exception ignored) {
      }

      try {
         this.watchdogTimer.cancel();
      } catch (Exception ignored) {
      }

      // Clearing the session first makes disconnect skip closing a session that is already
      // closing. Setting killed makes later frames be ignored.
      this.session = null;
      this.killed = true;
      // This call posts ShutdownEvent, unless authFailed is set, and unregisters from the bus.
      this.disconnect();
   }

   @OnMessage
   public final void onMessage(String message) {
      // PONG is detected by exact substring, including the spaces inside the braces; a PONG
      // written with other spacing is logged as a normal message. Either way the frame still
      // reaches handleMessage, where type PONG does nothing.
      if (message.contains("{ \"type\": \"PONG\" }")) {
         Logger.get().info("Twitch", "Twitch PubSub PING PONG");
      } else {
         // Frames are logged before the killed check, so a killed connection still records what it
         // receives.
         Logger.get().info("Twitch", "Twitch PubSub return message: " + TextFlag.indentLines(message, 0, 74));
      }

      if (this.killed) {
         return;
      }

      // handleMessage does not catch parse errors, so a frame that is not JSON throws
      // JSONException out of onMessage.
      this.handleMessage(message);
   }

   /**
    * Routes by the top-level type field. A frame without type, or with an unknown type, is
    * ignored. The debug simulator also calls this method directly.
    */
   private void handleMessage(String data) {
      JSONObject json = new JSONObject(data);
      if (json.has("type")) {
         switch(json.getString("type")) {
         case "MESSAGE":
            // getJSONObject throws if data is missing, and that exception is not caught here.
            this.dispatchTopic(json.getJSONObject("data"));
            return;
         case "RESPONSE":
            // A RESPONSE without an error key does nothing. An empty error string means the LISTEN
            // request was accepted.
            if (json.has("error")) {
               String msg = json.getString("error");
               if (!msg.isEmpty()) {
                  if (msg.equalsIgnoreCase("ERR_BADAUTH")) {
                     ChatLookup.onBadAuth();
                     // authFailed must be set before disconnect so that disconnect skips the
                     // ShutdownEvent for this failure.
                     this.authFailed = true;
                     this.disconnect();
                  } else {
                     Logger.get().error("Twitch", "General Twitch error: " + msg);
                  }
               } else {
                  ChatLookup.onListenSuccess();
               }
            }
            return;
         case "PONG":
            return;
         // A bare reward-redeemed frame is handled too; its data normally has no topic, so
         // dispatchTopic sends it straight to handleRedemption.
         case "reward-redeemed":
            this.dispatchTopic(json.getJSONObject("data"));
            return;
         case "RECONNECT":
            Logger.get().error("Twitch", "Twitch API requested to break connection and reconnect. Starting reconnection protocols...");
            // The id -999 differs from any instance id other than "-999", so every registered
            // instance, this one included, closes its session and sets killed. The ReconnectEvent
            // is posted after that, and another subscriber handles it.
            EventBusHolder.getBus().post(new KillGhostEvent("-999"));
            EventBusHolder.getBus().post(new ReconnectEvent("-999"));
            return;
         default:
            return;
         }
      }
   }

   /**
    * A topic matching none of the stored topic fields, predictionsTopic among them, is dropped
    * here without a log line.
    */
   private void dispatchTopic(JSONObject data) {
      if (data != null) {
         // Data without a topic is taken to be a channel-points payload, as for the bare
         // reward-redeemed frame.
         if (!data.has("topic")) {
            handleRedemption(data);
            return;
         }

         String topic = data.getString("topic");
         if (topic.equalsIgnoreCase(this.subscribeTopic)) {
            handleSubscription(data);
         } else if (topic.equalsIgnoreCase(this.moderationTopic)) {
            handleModerationAction(data);
         } else if (topic.equalsIgnoreCase(this.pointsTopic)) {
            handleRedemption(data);
         } else if (topic.equalsIgnoreCase(this.bitsTopic)) {
            handleBits(data);
         } else if (topic.equalsIgnoreCase(this.followTopic)) {
            handleFollow(data);
         } else if (topic.equalsIgnoreCase(this.whisperTopic)) {
            handleWhisper(data);
         }
      } else {
         Logger.get().error("Twitch", "Twitch pubsub data corrupt...");
      }
   }

   /**
    * The message field is itself a JSON string and needs a second parse. Any missing required
    * field throws JSONException, which is caught, so the whisper is logged as unparsable and no
    * event is posted.
    */
   private static void handleWhisper(JSONObject data) {
      try {
         JSONObject whisperObj = new JSONObject(data.getString("message"));
         String type = whisperObj.optString("type", "");
         if (type.equalsIgnoreCase("whisper_received")) {
            // Sender names come from data_object.tags and the text from data_object.body; the
            // escaped data string next to them is not read.
            String displayName = whisperObj.getJSONObject("data_object").getJSONObject("tags").getString("display_name");
            String login = whisperObj.getJSONObject("data_object").getJSONObject("tags").getString("login");
            String message = whisperObj.getJSONObject("data_object").getString("body");
            // State values are written before the event is posted, so listeners that read
            // StateRegistry see this whisper.
            StateRegistry.get().setValue(MuteState.WHISPER_SENDER.id, displayName);
            StateRegistry.get().setValue(MuteState.WHISPER_MESSAGE.id, message);
            ActionContext context = new ActionContext();
            context.put(TwitchState.WHISPER_LOGIN.contextKey, login);
            context.put(TwitchState.WHISPER_DISPLAY_NAME.contextKey, displayName);
            context.put(TwitchState.WHISPER_MESSAGE.contextKey, message);
            WhisperEvent whisperEvent = new WhisperEvent(displayName, message);
            whisperEvent.setContext(context);
            EventBusHolder.getBus().post(whisperEvent);
         } else {
            Logger.get().info("Twitch", "Whisper message received that does not follow documentation. Did not process the message.");
         }
      } catch (JSONException e) {
         Logger.get().error("Twitch", "Received whisper message but could not parse the message.");
         Logger.get().error("Twitch", "Issue: " + e.getMessage());
      }
   }

   /**
    * display_name is required: getString throws if it is missing, and then no event is posted.
    * username is optional and becomes "" in the context when absent.
    */
   private static void handleFollow(JSONObject data) {
      try {
         JSONObject followObj = new JSONObject(data.getString("message"));
         String displayName = followObj.getString("display_name");
         StateRegistry.get().setValue(MuteState.LAST_FOLLOWER.id, displayName);
         ActionContext context = new ActionContext();
         context.put(TwitchState.FOLLOW_USER_NAME.contextKey, followObj.optString("username"));
         context.put(TwitchState.FOLLOW_DISPLAY_NAME.contextKey, followObj.optString("display_name"));
         FollowEvent event = new FollowEvent(displayName);
         event.setContext(context);
         // The event is tagged as coming from PubSub through setSource.
         event.setSource(TwitchSource.PUBSUB);
         EventBusHolder.getBus().post(event);
      } catch (JSONException e) {
         Logger.get().error("Twitch", "Received following message but could not parse the message.");
         Logger.get().error("Twitch", "Issue: " + e.getMessage());
      }
   }

   /**
    * The payload path is message, then data, then redemption. The redeemer's display_name and the
    * reward title are required, and any missing field aborts the handler before an event is
    * posted. All Exceptions and Errors are caught, so nothing propagates out of this method.
    */
   private static void handleRedemption(JSONObject data) {
      try {
         JSONObject redemptionObj = new JSONObject(data.getString("message"));
         JSONObject datar = redemptionObj.getJSONObject("data").getJSONObject("redemption");
         String displaynamedata = datar.getJSONObject("user").getString("display_name");
         // The trimmed title goes into the state registry and REDEEM_REWARD_NAME.
         // REDEEM_REWARD_TITLE below stores the untrimmed optString value.
         String rewardtitledata = datar.getJSONObject("reward").getString("title").trim();
         StateRegistry.get().setValue(MuteState.REDEEM_USER.id, displaynamedata);
         // Writing "" when user_input is absent clears any value left by an earlier redemption.
         if (datar.has("user_input")) {
            String userInput = datar.getString("user_input");
            StateRegistry.get().setValue(MuteState.REDEEM_USER_INPUT.id, userInput);
         } else {
            StateRegistry.get().setValue(MuteState.REDEEM_USER_INPUT.id, "");
         }

         ActionContext context = new ActionContext();
         // Both has checks always pass at this point, because getJSONObject on user and reward
         // already succeeded above.
         if (datar.has("user")) {
            JSONObject dataUser = datar.getJSONObject("user");
            context.put(TwitchState.REDEEM_USER_LOGIN.contextKey, dataUser.optString("login"));
            context.put(TwitchState.REDEEM_USER_DISPLAY_NAME.contextKey, dataUser.optString("display_name"));
         }

         if (datar.has("reward")) {
            JSONObject rewardObj = datar.getJSONObject("reward");
            context.put(TwitchState.REDEEM_REWARD_TITLE.contextKey, rewardObj.optString("title"));
            // A missing or non-numeric cost is stored as "-1"; for example, cost 500 becomes
            // "500".
            context.put(TwitchState.REDEEM_REWARD_COST.contextKey, String.valueOf(rewardObj.optInt("cost", -1)));
         }

         context.put(TwitchState.REDEEM_USER_INPUT.contextKey, datar.optString("user_input"));
         context.put(TwitchState.REDEEM_REWARD_NAME.contextKey, rewardtitledata);
         ChannelPointsEvent event = new ChannelPointsEvent(displaynamedata, rewardtitledata);
         event.setEventType("ON_TWITCH_CHANNEL_POINT_REDEEM_EVENT");
         event.setContext(context);
         EventBusHolder.getBus().post(event);
      } catch (JSONException e) {
         Logger.get().error("Twitch", "Received channel points redemption but could not parse the message.");
         Logger.get().error("Twitch", "Issue: " + e.getMessage());
      } catch (Exception e) {
         Logger.get().error("Twitch", "Received channel points redemption crash (exception).");
         Logger.get().error("Twitch", "Issue: " + e.getMessage());
      } catch (Error e) {
         Logger.get().error("Twitch", "Received channel points redemption crash (error).");
         Logger.get().error("Twitch", "Issue: " + e.getMessage());
      }

   }

   /**
    * The payload path is message, then data. bits_used is required; if it is missing or not an
    * int, JSONException is caught and no event is posted.
    */
   private static void handleBits(JSONObject data) {
      try {
         JSONObject bitsMessageObj = new JSONObject(data.getString("message"));
         JSONObject bitsData = bitsMessageObj.getJSONObject("data");
         // optString returns the default for JSON null as well as for a missing key, so an
         // anonymous cheer with user_name null is named "Anonymous".
         String user_name = bitsData.optString("user_name", "Anonymous");
         int bits_used = bitsData.getInt("bits_used");
         String chat_message;
         // isNull is true both for a missing key and for JSON null. Only non-blank text updates
         // BITS_MESSAGE, so a blank message leaves the previous value in the state registry.
         if (!bitsData.isNull("chat_message")) {
            chat_message = bitsData.optString("chat_message", "");
            if (!chat_message.isBlank()) {
               StateRegistry.get().setValue(MuteState.BITS_MESSAGE.id, chat_message);
            }
         }

         // BITS_CONTEXT follows the same rule: only non-blank text replaces the stored value.
         if (!bitsData.isNull("context")) {
            chat_message = bitsData.optString("context", "");
            if (!chat_message.isBlank()) {
               StateRegistry.get().setValue(MuteState.BITS_CONTEXT.id, chat_message);
            }
         }

         ActionContext context = new ActionContext();
         context.put(TwitchState.BITS_USER_NAME.contextKey, user_name);
         context.put(TwitchState.BITS_USED.contextKey, String.valueOf(bits_used));
         // When total_bits_used is absent, the total falls back to this event's bits. For example,
         // a cheer of 5 without a total stores "5" for both values.
         context.put(TwitchState.BITS_TOTAL_USED.contextKey, String.valueOf(bitsData.optInt("total_bits_used", bits_used)));
         context.put(TwitchState.BITS_CHAT_MESSAGE.contextKey, bitsData.optString("chat_message", ""));
         context.put(TwitchState.BITS_CONTEXT.contextKey, bitsData.optString("context", ""));
         // Booleans go into the context as "1" or "0". A missing is_anonymous counts as "0".
         context.put(TwitchState.BITS_IS_ANONYMOUS.contextKey, bitsData.optBoolean("is_anonymous", false) ? "1" : "0");
         StateRegistry.get().setValue(MuteState.BITS_USER.id, user_name);
         StateRegistry.get().setValue(MuteState.BITS_AMOUNT.id, String.valueOf(bits_used));
         BitsEvent bitsEvent = new BitsEvent(user_name, bits_used);
         bitsEvent.setContext(context);
         bitsEvent.setEventType("ON_TWITCH_BITS_EVENT");
         EventBusHolder.getBus().post(bitsEvent);
      } catch (JSONException e) {
         Logger.get().error("Twitch", "Received channel points redemption but could not parse the message.");
         Logger.get().error("Twitch", "Issue: " + e.getMessage());
      }

   }

   /**
    * Only frames with a message field are read. Parse errors from new JSONObject are not caught
    * and propagate up through onMessage. A missing moderation_action becomes "", which matches no
    * case and leaves the index at -1.
    */
   private static void handleModerationAction(JSONObject data) {
      if (data.has("message")) {
         JSONObject moderationObject = new JSONObject(data.getString("message"));
         JSONObject datar = moderationObject.optJSONObject("data");
         if (datar != null) {
            String action = datar.optString("moderation_action");
            byte actionIndex = -1;
            // The hashCode switch only narrows the choice; each case confirms the action with
            // equals, so an unmatched string with a colliding hash keeps the index -1. No case
            // assigns index 1 or 3.
            switch(action.hashCode()) {
            case -2113144882:
               if (action.equals("slowoff")) {
                  actionIndex = 5;
               }
               break;
            case -1874209478:
               if (action.equals("followersoff")) {
                  actionIndex = 2;
               }
               break;
            case -170096844:
               if (action.equals("r9kbeta")) {
                  actionIndex = 8;
               }
               break;
            case 3533313:
               if (action.equals("slow")) {
                  actionIndex = 4;
               }
               break;
            case 94746189:
               // For clear, no index is assigned, so the action falls through to the default
               // branch.
               if (!action.equals("clear")) {
               }
               break;
            case 706439611:
               if (action.equals("r9kbetaoff")) {
                  actionIndex = 9;
               }
               break;
            case 765912085:
               if (action.equals("followers")) {
                  actionIndex = 0;
               }
               break;
            case 920307147:
               if (action.equals("emoteonlyoff")) {
                  actionIndex = 7;
               }
               break;
            case 1969825060:
               if (action.equals("emoteonly")) {
                  actionIndex = 6;
               }
            }

            // Each mode change writes "On" or "Off" into its TwitchState value before posting the
            // matching event with true or false. Indexes -1, 1 and 3 post nothing.
            handled: {
               switch(actionIndex) {
               case 0:
                  JSONArray args;
                  if (datar.has("args") && (args = datar.getJSONArray("args")) != null && args.length() > 0) {
                     args.getString(0);
                  }

                  StateRegistry.get().setValue(TwitchState.FOLLOWERS_MODE.id, "On");
                  EventBusHolder.getBus().post(new FollowersModeEvent(true));
                  break handled;
               case 1:
               case 3:
               default:
                  break handled;
               case 2:
                  StateRegistry.get().setValue(TwitchState.FOLLOWERS_MODE.id, "Off");
                  EventBusHolder.getBus().post(new FollowersModeEvent(false));
                  break handled;
               case 4:
                  StateRegistry.get().setValue(TwitchState.SLOW_MODE.id, "On");
                  EventBusHolder.getBus().post(new SlowModeEvent(true));
                  break handled;
               case 5:
                  StateRegistry.get().setValue(TwitchState.SLOW_MODE.id, "Off");
                  EventBusHolder.getBus().post(new SlowModeEvent(false));
                  break handled;
               case 6:
                  StateRegistry.get().setValue(TwitchState.EMOTE_ONLY_MODE.id, "On");
                  EventBusHolder.getBus().post(new EmoteOnlyModeEvent(true));
                  break handled;
               case 7:
                  StateRegistry.get().setValue(TwitchState.EMOTE_ONLY_MODE.id, "Off");
                  EventBusHolder.getBus().post(new EmoteOnlyModeEvent(false));
                  break handled;
               case 8:
                  StateRegistry.get().setValue(TwitchState.R9K_MODE.id, "On");
                  EventBusHolder.getBus().post(new R9kModeEvent(true));
                  break handled;
               case 9:
                  StateRegistry.get().setValue(TwitchState.R9K_MODE.id, "Off");
                  EventBusHolder.getBus().post(new R9kModeEvent(false));
               }
            }
         }

         // Every moderation frame that has a message is printed to standard error, including
         // frames without a data object.
         System.err.println("MESSAGE: " + moderationObject.toString());
      }

   }

   /**
    * Subscriptions are read from one flat JSON object. Unknown context text leaves type at -1, and
    * in that case no state values are written, but a SubscriptionEvent is still posted with type
    * -1.
    */
   private static void handleSubscription(JSONObject data) {
      if (data.has("message")) {
         int tier = 0;
         int type = -1;
         JSONObject subObject = new JSONObject(data.getString("message"));
         String displayNameGifter = subObject.optString("display_name");
         String userNameGifter = subObject.optString("user_name");
         String displayNameReceiver = subObject.optString("recipient_display_name");
         String userNameReceiver = subObject.optString("recipient_user_name");
         String statusString = subObject.optString("context");
         String pid = subObject.optString("sub_plan");
         // optString never returns null, so the tier lookup runs whenever sub_plan is non-empty;
         // otherwise tier stays 0.
         if (pid != null && !pid.isEmpty()) {
            tier = ChatLookup.tierFromPlan(pid);
         }

         byte contextIndex = -1;
         // As in handleModerationAction, the hash only narrows the choice and equals confirms it.
         // The index chosen here becomes the numeric type directly, from 1 for sub to 6 for
         // anonresubgift.
         switch(statusString.hashCode()) {
         case -1867970704:
            if (statusString.equals("subgift")) {
               contextIndex = 3;
            }
            break;
         case -1829164579:
            if (statusString.equals("resubgift")) {
               contextIndex = 5;
            }
            break;
         case -945042287:
            if (statusString.equals("anonresubgift")) {
               contextIndex = 6;
            }
            break;
         case -548616412:
            if (statusString.equals("anonsubgift")) {
               contextIndex = 4;
            }
            break;
         case 114240:
            if (statusString.equals("sub")) {
               contextIndex = 1;
            }
            break;
         case 108404525:
            if (statusString.equals("resub")) {
               contextIndex = 2;
            }
         }

         switch(contextIndex) {
         // Plain sub and resub have no recipient, so the buyer's own names fill the recipient
         // fields and both SUB_RECIPIENT and SUB_GIFTER.
         case 1:
            type = 1;
            displayNameReceiver = displayNameGifter;
            userNameReceiver = userNameGifter;
            StateRegistry.get().setValue(MuteState.SUB_RECIPIENT.id, displayNameGifter);
            StateRegistry.get().setValue(MuteState.SUB_GIFTER.id, displayNameGifter);
            break;
         case 2:
            type = 2;
            displayNameReceiver = displayNameGifter;
            userNameReceiver = userNameGifter;
            StateRegistry.get().setValue(MuteState.SUB_RECIPIENT.id, displayNameGifter);
            StateRegistry.get().setValue(MuteState.SUB_GIFTER.id, displayNameGifter);
            StateRegistry.get().setValue(MuteState.RESUB_USER.id, displayNameGifter);
            break;
         case 3:
            type = 3;
            StateRegistry.get().setValue(MuteState.SUB_RECIPIENT.id, displayNameReceiver);
            StateRegistry.get().setValue(MuteState.SUB_GIFTER.id, displayNameGifter);
            break;
         case 4:
            // For anonymous gifts, only the display name becomes "Anonymous"; userNameGifter keeps
            // whatever the payload sent.
            type = 4;
            displayNameGifter = "Anonymous";
            StateRegistry.get().setValue(MuteState.SUB_RECIPIENT.id, displayNameReceiver);
            StateRegistry.get().setValue(MuteState.SUB_GIFTER.id, displayNameGifter);
            break;
         case 5:
            type = 5;
            StateRegistry.get().setValue(MuteState.SUB_RECIPIENT.id, displayNameReceiver);
            StateRegistry.get().setValue(MuteState.SUB_GIFTER.id, displayNameGifter);
            StateRegistry.get().setValue(MuteState.RESUB_USER.id, displayNameReceiver);
            break;
         case 6:
            type = 6;
            displayNameGifter = "Anonymous";
            StateRegistry.get().setValue(MuteState.SUB_RECIPIENT.id, displayNameReceiver);
            StateRegistry.get().setValue(MuteState.SUB_GIFTER.id, displayNameGifter);
            StateRegistry.get().setValue(MuteState.RESUB_USER.id, displayNameReceiver);
         }

         String subMessage = "";
         // A payload without sub_message leaves the message as "".
         if (subObject.has("sub_message")) {
            subMessage = subObject.getJSONObject("sub_message").optString("message");
         }

         ActionContext context = new ActionContext();
         context.put(TwitchState.SUB_TYPE.contextKey, String.valueOf(type));
         context.put(TwitchState.SUB_DISPLAY_NAME.contextKey, displayNameGifter);
         context.put(TwitchState.SUB_USER_NAME.contextKey, userNameGifter);
         context.put(TwitchState.SUB_RECIPIENT_DISPLAY_NAME.contextKey, displayNameReceiver);
         context.put(TwitchState.SUB_RECIPIENT_USER_NAME.contextKey, userNameReceiver);
         // Missing month fields become "-1". For example, SAMPLE_SUB_GIFT_EVENT has months 1 and
         // multi_month_duration 1 but no cumulative_months, so it yields "1", "1" and "-1".
         context.put(TwitchState.SUB_MONTHS.contextKey, String.valueOf(subObject.optInt("months", -1)));
         context.put(TwitchState.SUB_MULTI_MONTH_DURATION.contextKey, String.valueOf(subObject.optInt("multi_month_duration", -1)));
         context.put(TwitchState.SUB_CUMULATIVE_MONTHS.contextKey, String.valueOf(subObject.optInt("cumulative_months", -1)));
         context.put(TwitchState.SUB_MESSAGE.contextKey, subMessage);
         // Computed from the context text: subgift, anonsubgift, resubgift and anonresubgift give
         // "1", while sub and resub give "0".
         context.put(TwitchState.SUB_IS_GIFT.contextKey, statusString.contains("gift") ? "1" : "0");
         context.put(TwitchState.SUB_PLAN_NAME.contextKey, subObject.optString("sub_plan_name"));
         context.put(TwitchState.SUB_PLAN.contextKey, pid);
         SubscriptionEvent subscriptionEvent = new SubscriptionEvent(displayNameGifter, displayNameReceiver, type, tier);
         subscriptionEvent.setEventType("ON_TWITCH_NEW_SUB_EVENT");
         subscriptionEvent.setContext(context);
         EventBusHolder.getBus().post(subscriptionEvent);
      }
   }

   /**
    * A killed connection logs and drops the text. An open but session-less instance drops it
    * without logging. Text containing PING is not logged, and the Future from sendText is not
    * kept, so delivery errors do not surface here.
    */
   public final void sendMessage(String message) {
      if (this.killed) {
         Logger.get().error("Twitch", "Cannot send PubSub message on this connection because it is killed (" + this.pubSubId + "): " + message);
      } else {
         if (!message.contains("PING")) {
            Logger.get().info("Twitch", "Twitch PubSub sendMessage: " + message);
         }

         if (this.session != null) {
            this.session.getAsyncRemote().sendText(message);
         }
      }
   }

   /**
    * Can run more than once, for example from onError and again from onClose. Cancelling a
    * cancelled Timer has no effect, the session is only closed when it is non-null, and
    * ShutdownEvent is posted on every call unless authFailed is set.
    */
   private void disconnect() {
      Logger.get().info("Twitch", "Touch Portal is shutting down PubSub listener...");
      this.pingTimer.cancel();
      this.watchdogTimer.cancel();

      try {
         if (this.session != null) {
            this.session.close();
         }
      } catch (IOException ignored) {
      }

      // These are cleared even if close threw IOException, so the instance always ends up killed.
      this.session = null;
      this.killed = true;
      if (!this.authFailed) {
         EventBusHolder.getBus().post(new ShutdownEvent());
      }

      try {
         // Guava's EventBus throws IllegalArgumentException when unregistering an object that is
         // no longer registered, as happens on a second disconnect; the catch absorbs that.
         EventBusHolder.getBus().unregister(this);
      } catch (Exception ignored) {
      }

   }

   @Subscribe
   public final void onTwitchKillGhostClients(KillGhostEvent event) {
      if (!event.getId().equalsIgnoreCase(this.pubSubId)) {
         Logger.get().info("Twitch", "Kill PubSub Ghost with id: " + this.pubSubId + ", triggered from id: " + event.getId());
         this.pingTimer.cancel();
         this.watchdogTimer.cancel();

         try {
            if (this.session != null) {
               this.session.close();
            }
         } catch (IOException ignored) {
         }

         this.session = null;
         this.killed = true;
      } else {
         Logger.get().info("Twitch", "Not a PubSub Ghost with id: " + this.pubSubId + ", triggered from id: " + event.getId());
      }

   }

   @Subscribe
   public final void onTwitchDebugSimulateEvent(DebugSimulateEvent event) {
      if (Pref.get().isDebugEnabled()) {
         Logger.get().info("Twitch", "DEBUG Simulate incoming message: " + event.getMessage());
         this.handleMessage(event.getMessage());
      }

   }
}
