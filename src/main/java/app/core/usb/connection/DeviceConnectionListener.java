/*
 * Handles the events one connected device produces and turns them into updates of a shared
 * ClientConnection. Text messages that carry a "type" key are handled as control messages (ping,
 * close, upgrade info, resolution, device id), and any other message is parsed as a SceneMessage
 * and handed to ActionRunner. State changes start a keep-alive timer, stop and start the server,
 * and run cleanup, while onClientInfo and onUpgradeInfo copy handshake data onto the connection.
 * onBinding walks every button of the connection's current page to decide which non-blocking
 * actions run now, and then pushes stored slider values back to the device. Every callback reads
 * or writes the same connection object, so its pagePath, pendingType and pendingMessage fields
 * decide what later calls do.
 */
package app.core.usb.connection;

import app.core.dialogs2.ActionRunner;
import app.core.actions.Action;
import app.core.binding.Binding;
import app.core.logging.Logger;
import app.core.model.ButtonConfig;
import app.core.model.GridPosition;
import app.core.model.Page;
import app.core.model.SceneMessage;
import app.core.model.UpgradeInfo;
import app.core.options.PageManager;
import app.core.states.MuteState;
import app.core.states.StateInfo;
import app.core.states.StateRegistry;
import app.core.connection.ClientConnection;
import app.core.connection.ConnectionManager;
import app.core.usb.ClientInfo;
import app.core.usb.connection.events.SliderChangeEvent;
import app.core.usb.events.ConnectionStateEvent;
import app.builtin.slider.actions.SliderValueAction;
import app.touchobject.frame.GroupBlockNode;
import app.builtin.nodes.ColorBlockNode;
import app.builtin.nodes.TextBlockNode;
import app.builtin.nodes.ShapeBlockNode;
import app.builtin.event.state.BoolStateAction;
import app.event.state.OnStateAwarenessChange;
import app.event.state.TextAction;
import app.custom.ConfigurableAction;
import app.custom.ParameterizedAction;
import app.media.nodes.ImageBlockNode;
import app.media.nodes.VideoBlockNode;
import app.integrations.obs.websocket.actions.ObsFilterState;
import app.integrations.obs.websocket.actions.ObsFilterValue;
import app.integrations.obs.websocket.actions.ObsSourceToggle;
import app.integrations.obs.websocket.actions.ObsSourceVisibility;
import app.integrations.photoshop.actions.PsBrushHardness;
import app.integrations.photoshop.actions.PsBrushRadius;
import app.integrations.photoshop.actions.PsCurrentTool;
import app.integrations.photoshop.actions.PsLayerLocked;
import app.integrations.photoshop.actions.PsLayerVisibility;
import app.integrations.streamelements.actions.ObsAlertsMute;
import app.integrations.streamelements.actions.ObsAlertsPause;
import app.integrations.streamelements.actions.ObsMediaRequest;
import app.integrations.streamelements.actions.ObsMediaRequestMute;
import app.integrations.streamelements.actions.ObsMediaRequestPlayPause;
import app.integrations.streamelements.actions.ObsMediaRequestShowOnStream;
import app.integrations.streamelements.actions.ObsMediaRequestVideo;
import app.integrations.xsplit.actions.XSplitSceneChanged;
import app.integrations.obvitec.client.actions.SlobsSceneChanged;
import app.integrations.obvitec.client.actions.SlobsSceneCollectionChanged;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.StateManager;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

import java.net.Socket;

import org.json.JSONObject;

/**
 * Listener bound to one ClientConnection and the socket it came from; several callbacks write the
 * connection's fields directly instead of going through setters.
 */
final class DeviceConnectionListener implements ConnectionListener {

    /**
     * Shared with the connection's own code; lastActivityTime, closeCode, pendingType and
     * pendingMessage are assigned here as plain fields.
     */
    final ClientConnection connection;
    /**
     * Read only in onClientInfo, to record the peer's host address.
     */
    private final Socket socket;

    DeviceConnectionListener(ClientConnection clientConnection, Socket sslSocket) {
        connection = clientConnection;
        socket = sslSocket;
    }

    /**
     * Each message refreshes lastActivityTime first, so a message that is not valid JSON still
     * counts as activity, although the JSONObject constructor then throws out of this method
     * before any branch runs.
     */
    @Override
    public final void onMessage(String message) {
        connection.lastActivityTime = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject(message);
        if(jsonObject.has("type")) {
            // A type value that matches no case falls out of the switch with no effect and nothing
            // logged.
            switch (jsonObject.getString("type")) {
                case "ping":
                    // A ping is answered with the shared PING_MESSAGE constant, and the boolean
                    // flag is passed as given.
                    connection.sendMessage(ClientConnection.PING_MESSAGE.toString(), true);
                    break;
                case "close":
                    // closeCode is set before disconnect is called, so the disconnect path already
                    // sees 0.
                    connection.closeCode = 0;
                    connection.disconnect("Received Close Call from client");
                    break;
                case "supplyUpgradeInfo":
                    // The message is parsed a second time into a fresh object, and any exception
                    // from that parse or from handleUpgradeInfo is logged and swallowed, so it
                    // never reaches the caller.
                    try {
                        JSONObject jsonReceived = new JSONObject(message);
                        connection.handleUpgradeInfo(jsonReceived);
                    } catch (Exception ex) {
                        Logger.getInstance().error("MultipleConnection", "Could not read incoming message: " + ex.getMessage());
                    }
                    break;
                case "supplyResolution":
                    JSONObject json;
                    try {
                        json = new JSONObject(message);
                        // Missing fields fall back to 1000 by 667; for example
                        // {"type":"supplyResolution","deviceWidth":1080} results in
                        // setResolution(1080, 667).
                        int width = json.optInt("deviceWidth", 1000);
                        int height = json.optInt("deviceHeight", 667);
                        connection.setResolution(width, height);
                    } catch (Exception ex) {
                        Logger.getInstance().error("MultipleConnection", "Could not read incoming message: " + ex.getMessage());
                    }
                    break;
                case "deviceIdUpdate":
                    try {
                        // The object built here is discarded, and the id is read from the outer
                        // jsonObject instead.
                        new JSONObject(message);
                        String oldId = connection.getDeviceId();
                        // optString falls back to the current id, so a message without a "value"
                        // key leaves the id unchanged and logs the same id on both sides of the
                        // arrow.
                        connection.setDeviceId(jsonObject.optString("value", connection.getDeviceId()));
                        Logger.getInstance().info("MultipleConnection", "Updated device id: " + oldId + " -> " + connection.getDeviceId());
                    } catch (Exception ex) {
                        Logger.getInstance().error("MultipleConnection", "Could not read incoming message: " + ex.getMessage());
                    }
                    break;
            }
        } else {
            // Any message without a "type" key is treated as a scene message and dispatched
            // together with this connection.
            SceneMessage buttonMessage = SceneMessage.parse(message);
            ActionRunner.dispatch(buttonMessage, connection);
        }
    }

    /**
     * The setup and cleanup branches run only when the new state differs from the stored one, but
     * updateState at the end runs in every case, so a repeated state is recorded without running
     * setup or cleanup again.
     */
    @Override
    public final void onStateChanged(int newState) {
        if(newState != connection.connectionState) {
            // State 3 resets the activity clock and schedules a KeepAliveTimerTask that first
            // fires after 10000 ms and then every 10000 ms; each distinct entry into state 3
            // schedules another task on the same pingTimer.
            if (newState == 3) {
                connection.lastActivityTime = System.currentTimeMillis();
                connection.pingTimer.schedule(new KeepAliveTimerTask(this), 10000L, 10000L);
                // The replay branch needs both pendingType and pendingMessage to be non-null and
                // non-blank, because isBlank is called on each; they are filled by onPending.
                if(!connection.pendingType.isBlank() && !connection.pendingMessage.isBlank()) {
                    // The task passed to runAfter stops the server, clears the scene, starts the
                    // server again and only then dispatches the stored pending message, so the
                    // replayed message runs against the restarted server.
                    DesktopUtils.runAfter(500, () -> {
                        ConnectionManager.getInstance().stopServer();
                        connection.setScene(null);
                        ConnectionManager.getInstance().startServer();
                        SceneMessage buttonMessage = SceneMessage.parse(connection.pendingMessage);
                        ActionRunner.dispatch(buttonMessage, connection);
                    });
                } else {
                    // Without a pending message the same stop, clear and start sequence runs, with
                    // nothing to dispatch.
                    DesktopUtils.runAfter(500, () -> {
                        ConnectionManager.getInstance().stopServer();
                        connection.setScene(null);
                        ConnectionManager.getInstance().startServer();
                    });
                }
                // onConnected and the ConnectionStateEvent are issued directly on this call's
                // thread, apart from the task handed to runAfter.
                connection.onConnected();
                EventBusHolder.getBus().post(new ConnectionStateEvent(null));
            } else if(newState == 993) {
                Logger.getInstance().info("MultipleConnection", "State Changed: Due to timeout");
                connection.cleanup();
            } else if(newState == 0) {
                Logger.getInstance().info("MultipleConnection", "Cleaning up connections...");
                connection.cleanup();
            }
        }
        connection.updateState(newState);
    }

    /**
     * Copies the handshake values onto the connection in a fixed order; the address comes from the
     * socket, not from anything the client reports.
     */
    @Override
    public final void onClientInfo(String clientId, String deviceId, String clientName, ClientInfo clientInfo, int platform, int orientation, int width, int height) {
        connection.setClientId(clientId);
        connection.setDeviceId(deviceId);
        connection.setClientName(clientName);
        connection.setAddress(socket.getInetAddress().getHostAddress());
        connection.setClientInfo(clientInfo);
        connection.setPlatform(platform);
        connection.setMode(orientation);
        connection.setResolution(width, height);
        // Only orientation 1 posts a SliderChangeEvent with the new width and height; other
        // orientations are stored through setMode with no event.
        if(orientation == 1) {
            EventBusHolder.getBus().post(new SliderChangeEvent(width, height));
        }
    }

    /**
     * Stores the whole list, then scans it for entries whose id parses to 1; their enabled flag
     * decides the result. Ids go through Integer.parseInt, so a non-numeric id throws
     * NumberFormatException before the event is posted.
     */
    @Override
    public final void onUpgradeInfo(ArrayList<UpgradeInfo> entryList) {

        System.err.println("updateUpgradeInfo - override");
        connection.setUpgradeInfo(entryList);
        boolean isUpgradeAvailable = false;
        for(UpgradeInfo entry : entryList) {
            switch (Integer.parseInt(entry.getId())) {
                case 1:
                    // When several entries have id 1, the last one decides, because each match
                    // overwrites the flag.
                    isUpgradeAvailable = entry.isEnabled();
                    break;
            }
        }
        // This method only ever sets the manager flag to true, while the posted event carries the
        // computed value, including false.
        if(isUpgradeAvailable)
            ConnectionManager.getInstance().setUpgradeAvailable(true);
        EventBusHolder.getBus().post(new ConnectionStateEvent(isUpgradeAvailable));
    }

    /**
     * A general state change re-evaluates the whole page with no binding, so the slider refresh
     * pass at the end of onBinding runs as well.
     */
    @Override
    public final void onStatesChanged() {
        onBinding(null);
    }

    /**
     * For each button on the connection's current page, the button's events are walked in order
     * and shouldApplyState is computed from the state source that matches the event's type.
     * Applicable non-blocking events are collected into a batch; a blocking event flushes the
     * batch to a new ActionRunner, and anything left over is flushed after the last event. With a
     * null binding the method then pushes stored slider values; with a binding it returns after
     * the first pass.
     */
    @Override
    public final void onBinding(Binding binding) {
        // An unknown pagePath ends the call silently, so neither pass runs.
        Page page = PageManager.getInstance().getPage(connection.pagePath);
        if (page == null) return;
        for(int r = 0; r < page.getRowCount(); ++r) {
            for(int c = 0; c < page.getColumnCount(); ++c) {
                ButtonConfig btn = page.getButton(r, c);
                GridPosition position = new GridPosition(r, c);
                // These locals are aliases of the loop values and are used only in the
                // ActionRunner constructor calls.
                ClientConnection clientConnection = connection;
                GridPosition positionFinal = position;
                Page pageFinal = page;
                ButtonConfig btnFinal = btn;
                // shouldApplyState is reset for each button but not for each event, so an event
                // whose type matches none of the checks below keeps the value the previous event
                // of the same button left.
                boolean shouldApplyState = false;
                // Set while list holds at least one event that has not yet been handed to an
                // ActionRunner.
                boolean saaRunnable = false;
                var list = new ArrayList<Action>();
                // The same six node classes make up the filter for every ActionRunner built for
                // this cell, and the list is rebuilt for each cell.
                ArrayList<Class<?>> classFilter = new ArrayList<>();
                classFilter.add(GroupBlockNode.class);
                classFilter.add(TextBlockNode.class);
                classFilter.add(ImageBlockNode.class);
                classFilter.add(VideoBlockNode.class);
                classFilter.add(ShapeBlockNode.class);
                classFilter.add(ColorBlockNode.class);
                for(Action ae : btn.getEvents()) {
                    // A blocking event splits the sequence. For example, with events A and B
                    // non-blocking and applicable, C blocking and D non-blocking and applicable,
                    // one runner starts here with [A, B] and another after the loop with [D].
                    if(ae.isBlocking()) {
                        shouldApplyState = false;
                        if(saaRunnable) {
                            ActionRunner saa = new ActionRunner(list, classFilter, pageFinal.getName(), positionFinal.getPosition(), btnFinal.isEnabled(), clientConnection, pageFinal.getSettings());
                            saa.start();
                            list = new ArrayList<>();
                            saaRunnable = false;
                        }
                    }
                    // The result is isActive exclusive-or "scene equals", so the event applies
                    // when it is active and the current scene differs from its name, or inactive
                    // and the scene equals it.
                    if(ae instanceof SlobsSceneChanged) {
                        boolean isSlobsSceneChanged = StateManager.getInstance().isStateEqual("STATE_ID_ON_SLOBS_SCENE_CHANGED", ((SlobsSceneChanged) ae).getSceneName(), null);
                        shouldApplyState = (((SlobsSceneChanged) ae).isActive() && !isSlobsSceneChanged) || (!((SlobsSceneChanged) ae).isActive() && isSlobsSceneChanged);
                    }
                    if(ae instanceof SlobsSceneCollectionChanged) {
                        boolean isSlobsSceneCollectionChanged = StateManager.getInstance().isStateEqual("STATE_ID_ON_SLOBS_SCENE_COLLECTION_CHANGED", ((SlobsSceneCollectionChanged) ae).getCollection().getName(), null);
                        shouldApplyState = (((SlobsSceneChanged) ae).isActive() && !isSlobsSceneCollectionChanged) || (!((SlobsSceneChanged) ae).isActive() && isSlobsSceneCollectionChanged);
                    }
                    // Uses the same exclusive-or rule as the SlobsSceneChanged check, keyed on the
                    // XSplitSceneChanged scene name.
                    if(ae instanceof XSplitSceneChanged) {
                        boolean isXsplitSceneChanged = StateManager.getInstance().isStateEqual("STATE_ID_ON_XSPLIT_SCENE_CHANGED", ((XSplitSceneChanged) ae).getSceneName(), null);
                        shouldApplyState = (((XSplitSceneChanged) ae).isActive() && !isXsplitSceneChanged) || (!((XSplitSceneChanged) ae).isActive() && isXsplitSceneChanged);
                    }
                    // Only these four state keys are recognised, compared case-insensitively, and
                    // any other key leaves the result false. isNegated flips the outcome: a plain
                    // action applies when the state equals getValue, and a negated one when it
                    // does not.
                    if(ae instanceof TextAction) {
                        shouldApplyState = false;
                        String currentStateKey = ((TextAction) ae).getStateName();
                        boolean isInverse = ((TextAction) ae).isNegated();
                        if(currentStateKey.equalsIgnoreCase("STATE_ID_ON_OBS_RECORDING_STATE")) {
                            boolean isObsRecording = StateManager.getInstance().isStateEqual("STATE_ID_ON_OBS_RECORDING_STATE", ((TextAction) ae).getValue(),null);
                            shouldApplyState = (isInverse && !isObsRecording) || (!isInverse && isObsRecording);
                        } else if(currentStateKey.equalsIgnoreCase("STATE_ID_ON_OBS_STREAMING_STATE")) {
                            boolean isObsStreaming = StateManager.getInstance().isStateEqual("STATE_ID_ON_OBS_STREAMING_STATE", ((TextAction) ae).getValue(),null);
                            shouldApplyState = (isInverse && !isObsStreaming) || (!isInverse && isObsStreaming);
                        } else if(currentStateKey.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED")) {
                            boolean isObsCurrentScene = StateManager.getInstance().isStateEqual("STATE_ID_ON_OBS_SCENE_CHANGED", ((TextAction) ae).getValue(), null);
                            shouldApplyState = (isInverse && !isObsCurrentScene) || (!isInverse && isObsCurrentScene);
                        } else if(currentStateKey.equalsIgnoreCase("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED")) {
                            boolean isObsPreviousScene = StateManager.getInstance().isStateEqual("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED", ((TextAction) ae).getValue(), null);
                            shouldApplyState = (isInverse && !isObsPreviousScene) || (!isInverse && isObsPreviousScene);
                        }
                    }
                    // The id is the prefix followed by the source name. The check applies when the
                    // stored state equals "visible" for a visible action, or "invisible"
                    // otherwise.
                    if(ae instanceof ObsSourceVisibility) {
                        String id = "STATE_ID_OBS_PREFIX" + ((ObsSourceVisibility) ae).getName();
                        shouldApplyState =
                                StateManager.getInstance().isStateEqual(id, (((ObsSourceVisibility) ae).isVisible() ? "visible" : "invisible"), null);
                    }
                    // Applies only when the registry holds a state under the visibility prefix
                    // plus the source name and its value matches isVisible, ignoring case; a
                    // missing state leaves the result false.
                    if(ae instanceof ObsSourceToggle) {
                        shouldApplyState = false;
                        ObsSourceToggle toggleAction = (ObsSourceToggle) ae;
                        String visibilityKey = MuteState.VISIBILITY_KEYS.prefix + toggleAction.getName();
                        if (visibilityKey != null && StateRegistry.getInstance().getState(visibilityKey) != null) {
                            String string = StateRegistry.getInstance().getState(visibilityKey).getValue();
                            if (string.equalsIgnoreCase(MuteState.VISIBLE) && toggleAction.isVisible()) {
                                shouldApplyState = true;
                            } else if (string.equalsIgnoreCase(MuteState.INVISIBLE) && !toggleAction.isVisible()) {
                                shouldApplyState = true;
                            } else {
                                shouldApplyState = false;
                            }
                        }
                    }
                    // Compares the button's boolean state, returned by initBoolState for this
                    // page, position and enabled flag, with isChecked.
                    if(ae instanceof BoolStateAction) {
                        boolean defaultState = StateManager.getInstance().initBoolState(pageFinal.getName(), positionFinal, btnFinal.isEnabled());
                        shouldApplyState = defaultState == ((BoolStateAction) ae).isChecked();
                    }
                    // Property kO holds the expected option as an Integer that is unboxed for a
                    // value comparison: 1 matches a state of "on" and 2 any other value. A missing
                    // state gives false.
                    if(ae instanceof ObsAlertsMute) {
                        shouldApplyState = false;
                        StateInfo obsAlertMuteState = StateRegistry.getInstance().getState("com.streamelements.obslive.alerts-mute");
                        if(obsAlertMuteState != null) {
                            shouldApplyState = ((Integer) ((ObsAlertsMute) ae).getProperty("kO")) == (obsAlertMuteState.getValue().equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }
                    // Same 1-for-"on", 2-otherwise mapping as the alerts-mute check, read from the
                    // media-request state.
                    if(ae instanceof ObsMediaRequest) {
                        shouldApplyState = false;
                        StateInfo obsMediaRequestState = StateRegistry.getInstance().getState("com.streamelements.obslive.media-request");
                        if(obsMediaRequestState != null) {
                            shouldApplyState = ((Integer) ((ObsMediaRequest) ae).getProperty("kO")) == (obsMediaRequestState.getValue().equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }
                    // Same mapping again, read from the alerts-pause state.
                    if(ae instanceof ObsAlertsPause) {
                        shouldApplyState = false;
                        StateInfo obsAlertsPauseState = StateRegistry.getInstance().getState("com.streamelements.obslive.alerts-pause");
                        if(obsAlertsPauseState != null) {
                            shouldApplyState = ((Integer) ((ObsAlertsPause) ae).getProperty("kO")) == (obsAlertsPauseState.getValue().equalsIgnoreCase("on") ? 1: 2);
                        }
                    }
                    // Same mapping, read from the media-request-mute state.
                    if(ae instanceof ObsMediaRequestMute) {
                        shouldApplyState = false;
                        StateInfo obsMediaRequestMuteState = StateRegistry.getInstance().getState("com.streamelements.obslive.media-request-mute");
                        if(obsMediaRequestMuteState != null) {
                            shouldApplyState = ((Integer) ((ObsMediaRequestMute) ae).getProperty("kO")) == (obsMediaRequestMuteState.getValue().equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }
                    // The mapping is reversed here: "on" expects kO 2 and any other value expects
                    // 1, as in the ObsMediaRequestVideo check below.
                    if(ae instanceof ObsMediaRequestShowOnStream) {
                        shouldApplyState = false;
                        StateInfo obsMediaRequestShowOnStream = StateRegistry.getInstance().getState("com.streamelements.obslive.media-request-show-on-stream");
                        if(obsMediaRequestShowOnStream != null) {
                            shouldApplyState = ((Integer) ((ObsMediaRequestShowOnStream) ae).getProperty("kO")) == (obsMediaRequestShowOnStream.getValue().equalsIgnoreCase("on") ? 2 : 1);
                        }
                    }
                    // Reversed mapping as in the show-on-stream check: "on" pairs with 2, anything
                    // else with 1.
                    if(ae instanceof ObsMediaRequestVideo) {
                        shouldApplyState = false;
                        StateInfo obsMediaRequestVideoState = StateRegistry.getInstance().getState("com.streamelements.obslive.media-request-video");
                        if(obsMediaRequestVideoState != null) {
                            shouldApplyState = ((Integer) ((ObsMediaRequestVideo) ae).getProperty("kO")) == (obsMediaRequestVideoState.getValue().equalsIgnoreCase("on") ? 2 : 1);
                        }
                    }
                    // Back to the 1-for-"on", 2-otherwise mapping used by the mute and pause
                    // checks.
                    if(ae instanceof ObsMediaRequestPlayPause) {
                        shouldApplyState = false;
                        StateInfo obsMediaRequestPlayPause = StateRegistry.getInstance().getState("com.streamelements.obslive.media-request-play-pause");
                        if(obsMediaRequestPlayPause != null) {
                            shouldApplyState = ((Integer) ((ObsMediaRequestPlayPause) ae).getProperty("kO")) == (obsMediaRequestPlayPause.getValue().equalsIgnoreCase("on") ? 1 : 2);
                        }
                    }
                    // kC selects the comparison against the tool name in kT, ignoring case: 0 for
                    // equals and 1 for not equals. Any other kC leaves the result false.
                    if(ae instanceof PsCurrentTool) {
                        shouldApplyState = false;
                        StateInfo psCurrentTool = StateRegistry.getInstance().getState("ps_current_tool");
                        if(psCurrentTool != null) {
                            int comparator = (int) ((PsCurrentTool) ae).getProperty("kC");
                            String comparatorValue = (String) ((PsCurrentTool) ae).getProperty("kT");
                            String psCurrentToolValue = psCurrentTool.getValue();
                            if(comparator == 0) {
                                shouldApplyState = psCurrentToolValue.equalsIgnoreCase(comparatorValue);
                            } else if(comparator == 1) {
                                shouldApplyState = !psCurrentToolValue.equalsIgnoreCase(comparatorValue);
                            }
                        }
                    }
                    // kT is an int here and is compared as its decimal string, so a stored "25"
                    // matches 25 but "25.0" does not.
                    if(ae instanceof PsBrushRadius) {
                        shouldApplyState = false;
                        StateInfo psBrushRadius = StateRegistry.getInstance().getState("ps_brush_radius_value");
                        if(psBrushRadius != null) {
                            int comparator = (int) ((PsBrushRadius) ae).getProperty("kC");
                            int comparatorValue = (int) ((PsBrushRadius) ae).getProperty("kT");
                            String psBrushRadiusValue = psBrushRadius.getValue();
                            if(comparator == 0) {
                                shouldApplyState = psBrushRadiusValue.equalsIgnoreCase(comparatorValue + "");
                            } else if(comparator == 1) {
                                shouldApplyState = !psBrushRadiusValue.equalsIgnoreCase(comparatorValue + "");
                            }
                        }
                    }
                    // Same comparator scheme as the brush radius check, against the hardness
                    // state.
                    if(ae instanceof PsBrushHardness) {
                        shouldApplyState = false;
                        StateInfo psBrushHardness = StateRegistry.getInstance().getState("ps_brush_hardness_value");
                        if(psBrushHardness != null) {
                            int comparator = (int) ((PsBrushHardness) ae).getProperty("kC");
                            int comparatorValue = (int) ((PsBrushHardness) ae).getProperty("kT");
                            String psBrushHardnessValue = psBrushHardness.getValue();
                            if(comparator == 0) {
                                shouldApplyState = psBrushHardnessValue.equalsIgnoreCase(comparatorValue + "");
                            } else if(comparator == 1) {
                                shouldApplyState = !psBrushHardnessValue.equalsIgnoreCase(comparatorValue + "");
                            }
                        }
                    }
                    // kC holds the expected string itself. shouldApplyState is not cleared first,
                    // so when no layer-visibility state exists, the value from the earlier event
                    // stays.
                    if(ae instanceof PsLayerVisibility) {
                        StateInfo psLayerVisibility = StateRegistry.getInstance().getState("ps_current_layer_visibility");
                        if(psLayerVisibility != null) {
                            String comparatorValue = (String) ((PsLayerVisibility) ae).getProperty("kC");
                            String psLayerVisibilityValue = psLayerVisibility.getValue();
                            shouldApplyState = psLayerVisibilityValue.equalsIgnoreCase(comparatorValue);
                        }
                    }
                    // Same as the layer-visibility check but against the locked-state key; when
                    // that state is missing the carried value likewise stays.
                    if(ae instanceof PsLayerLocked) {
                        StateInfo psLayerLocked = StateRegistry.getInstance().getState("ps_current_layer_lockedstate");
                        if(psLayerLocked != null) {
                            String comparatorValue = (String) ((PsLayerLocked) ae).getProperty("kC");
                            String psLayerLockedValue = psLayerLocked.getValue();

                            shouldApplyState = psLayerLockedValue.equalsIgnoreCase(comparatorValue);
                        }
                    }
                    // A null or blank state id, or a state the registry does not hold, leaves the
                    // result false. Custom, plugin and audio states use getCompareMode, and every
                    // other state falls back to case-insensitive equality.
                    if(ae instanceof OnStateAwarenessChange) {
                        shouldApplyState = false;
                        String stateId = ((OnStateAwarenessChange) ae).getStateId();
                        if(stateId != null && !stateId.trim().isEmpty()) {
                            StateInfo state = StateRegistry.getInstance().getState(stateId);
                            if(state != null) {
                                String currentState = state.getValue();
                                if(((OnStateAwarenessChange) ae).isCustomState() || ((OnStateAwarenessChange) ae).isPluginState() || ((OnStateAwarenessChange) ae).isWindowsAudio()) {
                                    // compare modes: 0 equals, 1 not equals, 2 greater, 3 less, 4 contains,
                                    // 5 not contains, 6 starts with, 7 ends with, 8 regex
                                    switch (((OnStateAwarenessChange) ae).getCompareMode()) {
                                        // Only modes 0 and 1 ignore case; contains, startsWith,
                                        // endsWith and the regex mode are case-sensitive, and a
                                        // mode outside 0 to 8 leaves the result false.
                                        case 0:
                                            shouldApplyState = currentState.equalsIgnoreCase(((OnStateAwarenessChange) ae).getState());
                                            break;
                                        case 1:
                                            shouldApplyState = !currentState.equalsIgnoreCase(((OnStateAwarenessChange) ae).getState());
                                            break;
                                        case 2:
                                            try{
                                                // Both sides must parse as doubles. For example,
                                                // state "12.5" against "10" applies, while a
                                                // non-numeric state lands in the catch and leaves
                                                // the result false.
                                                double value = Double.parseDouble(((OnStateAwarenessChange) ae).getState());
                                                double currentStateValue = Double.parseDouble(currentState);
                                                if(currentStateValue > value)
                                                    shouldApplyState = true;
                                            } catch (NumberFormatException nfe) {
                                                // not numeric: state does not apply
                                            }
                                            break;
                                        case 3:
                                            try{
                                                // Mirror of the greater-than mode: "3" against "10"
                                                // applies, and equal values do not.
                                                double value = Double.parseDouble(((OnStateAwarenessChange) ae).getState());
                                                double currentStateValue = Double.parseDouble(currentState);
                                                if(currentStateValue < value)
                                                    shouldApplyState = true;
                                            } catch (NumberFormatException nfe) {
                                                // not numeric: state does not apply
                                            }
                                            break;
                                        case 4:
                                            shouldApplyState = currentState.contains(((OnStateAwarenessChange) ae).getState());
                                            break;
                                        case 5:
                                            shouldApplyState = !currentState.contains(((OnStateAwarenessChange) ae).getState());
                                            break;
                                        case 6:
                                            shouldApplyState = currentState.startsWith(((OnStateAwarenessChange) ae).getState());
                                            break;
                                        case 7:
                                            shouldApplyState = currentState.endsWith(((OnStateAwarenessChange) ae).getState());
                                            break;
                                        // String.matches needs the whole value to match, so
                                        // "vol.*" matches "volume" but not "master volume"; an
                                        // invalid pattern is swallowed and leaves the result
                                        // false.
                                        case 8:
                                            try {
                                                shouldApplyState = currentState.matches(((OnStateAwarenessChange) ae).getState());
                                            } catch (PatternSyntaxException ignored) {
                                            }
                                            break;
                                    }
                                } else
                                    shouldApplyState = currentState.equalsIgnoreCase(((OnStateAwarenessChange) ae).getState());
                            }
                        }
                    }
                    // The id joins the filter prefix, source name and filter name with no
                    // separator. The action's own evaluate decides, and it is called only when
                    // both the state and its value exist.
                    if(ae instanceof ObsFilterState) {
                        shouldApplyState = false;
                        ObsFilterState filterState = (ObsFilterState) ae;
                        String id = MuteState.FILTER_KEYS.prefix + filterState.getSourceName() + filterState.getFilterName();
                        if(StateRegistry.getInstance().getState(id) != null && StateRegistry.getInstance().getState(id).getValue() != null) {
                            String value = StateRegistry.getInstance().getState(id).getValue();
                            shouldApplyState = filterState.evaluate(id, value);
                        }
                    }
                    // Same key layout and delegation as the filter-state check, using the
                    // ObsFilterValue action's evaluate.
                    if(ae instanceof ObsFilterValue) {
                        shouldApplyState = false;
                        ObsFilterValue filterValue = (ObsFilterValue) ae;
                        String id = MuteState.FILTER_KEYS.prefix + filterValue.getSourceName() + filterValue.getFilterName();
                        if(StateRegistry.getInstance().getState(id) != null && StateRegistry.getInstance().getState(id).getValue() != null) {
                            String value = StateRegistry.getInstance().getState(id).getValue();
                            shouldApplyState = filterValue.evaluate(id, value);
                        }
                    }
                    // Evaluated only while the main connection is active, and false otherwise. A
                    // match is a case-insensitive equality between the action's value and the
                    // state stored under its key.
                    if(ae instanceof ConfigurableAction) {
                        shouldApplyState = false;
                        if(ConnectionManager.getInstance().isMainConnectionActive()) {
                            ConfigurableAction configurableAction = (ConfigurableAction) ae;
                            StateInfo state = StateRegistry.getInstance().getState(configurableAction.getStateKey());
                            if (state != null) {
                                String stateValue = state.getValue();
                                if (configurableAction != null && configurableAction.getValue() != null)
                                    shouldApplyState = configurableAction.getValue().equalsIgnoreCase(stateValue);
                            }
                        }
                    }
                    // For a blocking event with a binding present, the event's own evaluate
                    // decides and only a return of 1 counts. Blocking events never join the batch,
                    // so this value only carries into a following event that matches no branch.
                    if(binding != null && ae.isBlocking()) {
                        shouldApplyState = ae.evaluate(binding, pageFinal, c, r, null, clientConnection) == 1;
                    }
                    // Only applicable non-blocking events are batched, in their original order.
                    if(shouldApplyState && !ae.isBlocking()) {
                        saaRunnable = true;
                        list.add(ae);
                    }
                }
                // Flushes what was collected after the last blocking event, or the whole button
                // when none was blocking.
                if(saaRunnable) {
                    ActionRunner saa = new ActionRunner(list, classFilter, pageFinal.getName(), positionFinal.getPosition(), btnFinal.isEnabled(), clientConnection, pageFinal.getSettings());
                    saa.start();
                    list = new ArrayList<>();
                }
            }
        }

        // A non-null binding means a targeted re-evaluation, so the slider pass is skipped.
        if (binding != null) return;
        for(int r = 0; r < page.getRowCount(); ++r) {
            for(int c = 0; c < page.getColumnCount(); ++c) {
                ButtonConfig button = page.getButton(r, c);
                // Child actions that are SliderValueAction or ParameterizedAction have their
                // stored float sent to the device; other child types are ignored.
                for(Action childAction : button.getChildActions()) {
                    StateRegistry stateRegistry = StateRegistry.getInstance();
                    // This local shadows the field and holds the same reference; the null check
                    // below works on it.
                    ClientConnection connection = this.connection;
                    if(childAction instanceof SliderValueAction) {
                        String name = ((SliderValueAction) childAction).getName();
                        // The stored float is looked up by the action's name, multiplied by 0.01
                        // and truncated toward zero, so 4250 becomes 42 and 99 becomes 0.
                        double storedValue = stateRegistry.getFloat(name);
                        // scale the stored value down by 100
                        int scaledValue = (int) (storedValue * 0.01f);
                        System.out.println("stored val: " + scaledValue);

                        // Values that are negative after truncation are not sent; because of
                        // truncation toward zero, a stored -50 gives 0 and is still sent.
                        if(scaledValue >= 0) {
                            // With no connection on this listener, the main connection from
                            // ConnectionManager is used, and if that is also null an error is
                            // logged and nothing is sent.
                            if(connection == null) {
                                ClientConnection mainConnection = ConnectionManager.getInstance().getMainConnection();
                                if(mainConnection != null) {
                                    mainConnection.sendSliderValue(name, scaledValue);
                                } else {
                                    Logger.getInstance().error("MultipleConnection", "No Main connection found, cannot send slider information...");
                                }
                            } else {
                                connection.sendSliderValue(name, scaledValue);
                            }
                        }
                    } else if(childAction instanceof ParameterizedAction) {
                        // Same scaling, threshold and fallback as the slider branch, keyed on the
                        // ParameterizedAction's name and sent through sendSliderValue as well.
                        String name = ((ParameterizedAction) childAction).getName();
                        double storedValue = stateRegistry.getFloat(name);
                        int scaledValue = (int) (storedValue * 0.01f);

                        System.out.println("stored val: " + scaledValue + " | " + name);

                        if(scaledValue >= 0) {
                            if(connection == null) {
                                ClientConnection mainConnection = ConnectionManager.getInstance().getMainConnection();
                                if(mainConnection != null) {
                                    mainConnection.sendSliderValue(name, scaledValue);
                                } else {
                                    Logger.getInstance().error("MultipleConnection", "No Main connection found, cannot send slider information...");
                                }
                            } else {
                                connection.sendSliderValue(name, scaledValue);
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * Looks up the requested page and sends it over this connection; an unknown path is logged at
     * info level and nothing is sent. This method does not change pagePath itself.
     */
    @Override
    public final void onPageRequest(String pagePath) {
        Page page = PageManager.getInstance().getPage(pagePath);
        if(page == null) {
            Logger.getInstance().info("Pages", "Connection was opened with a deeplink but the provided Page does not exist. Please ensure the path is correct.");
            return;
        }
        System.err.println("Sending page: " + page.getName());
        connection.sendPage(page);
    }

    /**
     * Only records the pair on the connection. It is read the next time the connection enters
     * state 3, where both strings must be non-blank for pendingMessage to be replayed after the
     * server restart.
     */
    @Override
    public final void onPending(String pendingType, String pendingMessage) {
        connection.pendingType = pendingType;
        connection.pendingMessage = pendingMessage;
    }

}
