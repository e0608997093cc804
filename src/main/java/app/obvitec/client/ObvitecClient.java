/*
 * Runs a background thread that keeps a TCP connection open to Obvitec Desktop at the host and
 * port in AppSettings, reads its messages line by line and sends commands back. Each line received
 * goes to handleMessage, which parses it into a SlobsMessage. Depending on the message type, event
 * name or request id, it either updates shared text states in StateRegistry and StateManager or
 * hands scene, scene-collection and audio-source lists to the ObsSourceRegistry singleton.
 * Outgoing text comes from OutgoingCommand bus events or from send, and both write through the one
 * shared writer. When a connection fails or ends, the thread waits four seconds and connects
 * again.
 */
package app.obvitec.client;

import app.core.logging.Logger;
import app.core.states.MuteState;
import app.core.states.StateRegistry;
import app.core.utilities.Pref;
import app.state.AppSettings;
import app.state.EventBusHolder;
import app.state.StateManager;
import app.obvitec.client.events.ConnectedEvent;
import app.obvitec.client.events.OutgoingCommand;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thread that connects to the local Obvitec Desktop, handles its messages and sends commands to
 * it.
 */
public final class ObvitecClient extends Thread {

    private OutputStream outputStream;
    private InputStream inputStream;
    private BufferedReader reader;
    /**
     * Stays null until the first connection succeeds, so commands sent before then are dropped by
     * the null checks in the two send paths.
     */
    private BufferedWriter writer;
    private Socket socket;
    /**
     * Nothing shown sets this to false, so the reconnect loop keeps running for the life of the
     * thread.
     */
    private boolean running = true;

    /**
     * Create the Obvitec Desktop communication thread.
     */
    public ObvitecClient() {
        Logger.getInstance().info("Obvitec Desktop",
                     "Obvitec communication thread has been created.");
    }

    @Override
    public final void run() {
        while (running) {
            try {
                socket = new Socket(AppSettings.getInstance().getString("obvitec_host", "127.0.0.1"), AppSettings.getInstance().getInt("obvitec_port", 28194));
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();

                reader = new BufferedReader(new InputStreamReader(this.inputStream));
                writer = new BufferedWriter(new OutputStreamWriter(this.outputStream));
                Logger.getInstance().info("Obvitec Desktop", "Obvitec communication thread is "
                    + "connected.");
                // Posted only after reader and writer are assigned, so a listener that replies by
                // sending through this client finds a writer.
                EventBusHolder.getBus().post(new ConnectedEvent());

                // readLine returns null at end of stream; the loop exits on the fourth null,
                // because lastTryNo is checked against 3 before it is incremented (nulls at counts
                // 0, 1 and 2 just increment, and count 3 clears paused).
                int lastTryNo = 0;
                boolean paused = true;
                while (paused) {
                    String line = reader.readLine();
                    if (null != line) {
                        handleMessage(line);
                    } else {
                        if (lastTryNo == 3) {
                            paused = false;
                        }
                        lastTryNo++;
                        continue;
                    }
                }
            } catch (Exception e) {
                // Parsed as null message OR (none of the three refusal texts): a null message is
                // logged, while the plain and localized connection-refused messages are silent, so
                // an absent desktop app does not flood the log on every retry.
                if (e.getMessage() == null || !e.getMessage().contains("Connection refused: connect")
                    && !e.getMessage().contains("Connection refused")
                    && !e.getMessage().contains("Verbindungsaufbau abgelehnt")) {
                    Logger.getInstance().error("Obvitec Desktop",
                                 "Could not connect: " + e.getMessage());
                }
            }

            // Reached after every connection attempt, whether it failed or the stream ended, which
            // spaces retries four seconds apart.
            try {
                this.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Handle a single line of communication from Obvitec Desktop
    private static void handleMessage(String message) {
        // Checks run in a fixed order: the subscription, streaming-state and result types return
        // early; matching EVENT names either return or break; only then come the HELPER type and
        // the request-id matches.
        SlobsMessage msg = new SlobsMessage(message);

        if (msg.getType().equalsIgnoreCase("SUBSCRIPTION")) {
            Logger.getInstance().info("Obvitec Desktop",
                         "Subscribed to event: " + msg.getEventName());
            return;
        }
        if (msg.getType().equalsIgnoreCase("TYPE_RESULT_STREAMING_SERVICE_STATE")) {
            // The reply to a streaming-state query carries both statuses, and each is stored under
            // its own MuteState id.
            String recordingStatus = msg.getResultString("recordingStatus");
            String streamingStatus = msg.getResultString("streamingStatus");
            StateRegistry.getInstance().setState(MuteState.STREAMING_STATUS.id, streamingStatus);
            StateRegistry.getInstance().setState(MuteState.RECORDING_STATUS.id, recordingStatus);
            return;
        }
        if (msg.getType().equalsIgnoreCase("RESULT")) {
            // A failed RESULT is logged with its id, and a RESULT never reaches the request-id
            // branches below.
            if (!msg.isSuccess()) {
                Logger.getInstance().error("Obvitec Desktop",
                             "Command with id (" + msg.getId() + ") failed.");
            }
            return;
        }
        // Events that only trigger a refresh fall through to the checks below
        if (msg.getType().equalsIgnoreCase("EVENT")) {
            switch (msg.getEventName()) {
                case "ScenesService.sceneSwitched":
                    String name = msg.getValue("name");
                    StateManager.getInstance().setTextState("STATE_ID_ON_SLOBS_SCENE_CHANGED",
                                                            name);
                    return;
                case "SceneCollectionsService.collectionUpdated":
                    ObsSourceRegistry.getInstance().refreshSceneCollections();
                    break;
                case "SceneCollectionsService.collectionAdded":
                    ObsSourceRegistry.getInstance().refreshSceneCollections();
                    break;
                case "SceneCollectionsService.collectionRemoved":
                    ObsSourceRegistry.getInstance().refreshSceneCollections();
                    break;
                case "SceneCollectionsService.collectionSwitched":
                    String sceneCollectionName = msg.getValue("name");
                    StateManager.getInstance().setTextState("STATE_ID_ON_SLOBS_SCENE_COLLECTION_CHANGED",
                                                            sceneCollectionName);
                    ObsSourceRegistry.getInstance().onSceneCollectionSwitched();
                    return;
                case "ScenesService.sceneRemoved":
                    ObsSourceRegistry.getInstance().refreshScenes();
                    break;
                case "ScenesService.sceneAdded":
                    ObsSourceRegistry.getInstance().refreshScenes();
                    break;
                case "ScenesService.itemAdded":
                    ObsSourceRegistry.getInstance().refreshScenes();
                    break;
                case "ScenesService.itemRemoved":
                    ObsSourceRegistry.getInstance().refreshScenes();
                    break;
                case "ScenesService.itemUpdated":
                    // The item's id, not its display name, becomes both the registry lookup key
                    // and the state-key suffix; for example, id "abc" with visible true stores
                    // "Shown" under ITEM_VISIBILITY.id + "abc".
                    String itemName = msg.getValue("id");
                    boolean visible = msg.getBooleanValue("visible");
                    String changeFonts = visible ? "Shown" : "Hidden";
                    ObsSourceRegistry.getInstance().updateItemVisibility(itemName, visible);
                    StateRegistry.getInstance().setState(MuteState.ITEM_VISIBILITY.id + itemName, changeFonts);
                    return;
                case "StreamingService.recordingStatusChange":
                    // The status comes from getValue with a null key, not from a named field.
                    String status = msg.getValue(null);
                    StateRegistry.getInstance().setState(MuteState.RECORDING_STATUS.id, status);
                    return;
                case "StreamingService.streamingStatusChange":
                    String status2 = msg.getValue(null);
                    StateRegistry.getInstance().setState(MuteState.STREAMING_STATUS.id, status2);
                    return;
                default:
                    break;
            }
        }
        // HELPER messages set the same scene-changed text state as a sceneSwitched event, but read
        // the name from the result.
        if (msg.getType().equalsIgnoreCase("HELPER")) {
            String name = msg.getResultString("name");
            StateManager.getInstance().setTextState("STATE_ID_ON_SLOBS_SCENE_CHANGED",
                                                    name);
        } else if (msg.getId() == ObsSourceRegistry.SCENE_COLLECTIONS_REQUEST_ID) {
            // A message whose id matches one of the registry's request ids has its result array
            // parsed entry by entry, and the built list replaces the registry's list as a whole.
            JSONArray result = msg.getJSONArray("result");
            ArrayList<SceneCollection> list = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject data = result.getJSONObject(i);
                SceneCollection tree = SceneCollection.fromJson(data);
                list.add(tree);
            }
            ObsSourceRegistry.getInstance().setSceneCollections(list);
            Logger.getInstance().info("Obvitec Desktop",
                         "Succesfully retrieved Obvitec Desktop Scene Collections");
        } else if (msg.getId() == ObsSourceRegistry.SCENES_REQUEST_ID) {
            JSONArray result = msg.getJSONArray("result");
            ArrayList<SceneNode> list = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject data = result.getJSONObject(i);
                SceneNode tree = SceneNode.fromJson(data);
                list.add(tree);
            }
            ObsSourceRegistry.getInstance().setScenes(list);
            Logger.getInstance().info("Obvitec Desktop", "Succesfully retrieved Obvitec Desktop "
                + "Scenes");
            // Remember the first successful scene retrieval
            ObsSourceRegistry registry = ObsSourceRegistry.getInstance();
            // Only the first successful scene retrieval sets the in-memory flag and saves it to
            // preferences; later retrievals skip this.
            if (!registry.scenesLoaded.get()) {
                registry.scenesLoaded.set(true);
                Pref.getInstance().setObvitecScenesLoaded(true);
            }
        } else if (msg.getId() == ObsSourceRegistry.AUDIO_SOURCES_REQUEST_ID) {
            JSONArray result = msg.getJSONArray("result");
            ArrayList<AudioSource> list = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject data = result.getJSONObject(i);
                AudioSource audioSource = AudioSource.fromJson(data);
                list.add(audioSource);
            }
            ObsSourceRegistry.getInstance().setAudioSources(list);
            Logger.getInstance().info("Obvitec Desktop",
                         "Succesfully retrieved Obvitec Desktop Audio sources");
        } else {
            // Any message that no branch above handled, including refresh-only events, is logged
            // as is.
            Logger.getInstance().info("Obvitec Desktop", "Incoming communication: "
                                               + msg.toString());
        }
    }

    /**
     * Send a command to the Obvitec Desktop.
     *
     * @param evt The event data.
     */
    @Subscribe
    public final void onNewObvitecObsCommand(OutgoingCommand evt) {
        try {

            // Commands that arrive before the first connection are dropped without notice.
            if (null == writer) {
                return;
            }
            // The message is written as is, with no line terminator added, and flushed right away
            // so it is not held in the buffer.
            this.writer.write(evt.message);
            this.writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send a request to the Obvitec Desktop.
     * @param message The message to send
     */
    public final void send(SlobsRequest message) {
        try {
            // Requests sent before the first connection are dropped without notice, the same as
            // bus commands.
            if (null == writer) {
                return;
            }
            this.writer.write(message.toString());
            this.writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
