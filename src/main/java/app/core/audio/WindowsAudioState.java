/*
 * Turns JSON lists of system audio devices into named states, variables and browsable categories,
 * and keeps those states current as volume and mute changes arrive. A singleton, registered on the
 * shared event bus when created, holds the output and input device lists and the ids of the
 * default devices. populateOutputs and populateInputs each rebuild their list from a JSON array,
 * register volume and mute variables per device plus main and default variables for the default
 * device, and register a category tree with TagRegistry. The setters rewrite the same state keys
 * and find devices only after the matching populate call has run.
 */
package app.core.audio;

import app.core.audio.AudioDevice;
import app.core.dynamictext.DynamicTextDefinition;
import app.core.dynamictext.Category;
import app.core.actions.TagRegistry;
import app.core.states.ActionVariable;
import app.core.states.MuteState;
import app.core.states.StateRegistry;
import app.frames.Messages;
import app.state.EventBusHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WindowsAudioState
{
    private static WindowsAudioState instance = null;

    /**
     * Devices from the last populateOutputs call in array order, with a pseudo-device whose id is
     * MainAudioOutVolume placed right after the default device.
     */
    private ArrayList<AudioDevice> outputDevices;
    private ArrayList<AudioDevice> inputDevices;

    /**
     * Empty until a populate call sees a device flagged isDefaultDevice; a later populate without
     * such a device keeps the old id.
     */
    private String defaultOutputId;
    private String defaultInputId;

    private WindowsAudioState() {
        outputDevices = new ArrayList<>();
        inputDevices = new ArrayList<>();
        defaultOutputId = "";
        defaultInputId = "";
        // Registration happens here, when the single instance is first created.
        EventBusHolder.getBus().register(this);
    }

    /**
     * Creates the instance lazily under the class lock, rechecking null inside it.
     */
    public static WindowsAudioState getInstance() {
        if (instance == null) {
            synchronized (WindowsAudioState.class) {
                if (instance == null) {
                    instance = new WindowsAudioState();
                }
            }
        }

        return instance;
    }

    /**
     * Expects a JSON array of objects with deviceId and deviceName plus optional vol (a fraction
     * scaled by 100), ismuted and isDefaultDevice; objects lacking the id or name are skipped.
     */
    public final void populateOutputs(String rJsonSource) {
        Category audioOutputsCategory = new Category(
                Messages.getString("WindowsAudio.cat_windows_audio_source_out"));

        Category audioVolumesCategory = new Category(
                Messages.getString("WindowsAudio.cat_audio_volume"));

        Category audioMuteCategory = new Category(
                Messages.getString("WindowsAudio.cat_audio_mute_states"));

        // The outer category holds a volume and a mute subcategory; the tree is registered only
        // after every device is added.
        audioOutputsCategory.addCategory(audioVolumesCategory);
        audioOutputsCategory.addCategory(audioMuteCategory);

        // Cleared before parsing, so text that is not a JSON array throws from the constructor
        // below, leaving the list empty and no category registered.
        outputDevices.clear();

        JSONArray array = new JSONArray(rJsonSource);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);

            if (obj != null && obj.has("deviceName") && obj.has("deviceId")) {
                String id = obj.getString("deviceId");
                String name = obj.getString("deviceName");

                AudioDevice device = new AudioDevice(id, name);
                outputDevices.add(device);

                // Used for the string state when vol is absent; the numeric state is then not
                // written.
                int volValue = 30;

                if (obj.has("vol")) {
                    // vol 0.456 gives 45.6 for the numeric state and rounds to 46 for the string
                    // state.
                    double volume = obj.getDouble("vol") * 100.0;
                    StateRegistry.getInstance().setNumericState(
                            "connectorWinSourceVolume" + device.getName(),
                            volume, true);
                    volValue = (int) Math.round(volume);

                    // Suffix 0 marks output; setDefaultVolume writes this key when called with
                    // dataFlow 0.
                    if (obj.optBoolean("isDefaultDevice", false)) {
                        StateRegistry.getInstance().setNumericState("connectorWinDefaultVolume0", volume, true);
                    }
                }

                // The variable id is the key setVolume writes, so later volume updates reach this
                // variable.
                ActionVariable variable = new ActionVariable(
                        "(Windows Audio Source OUT) - " + device.getName(),
                        device.getName() + " " +
                                Messages.getString("AddPlayAudioActionFrame.label_audio_volume")
                                        .replace(":", "").trim());

                variable.categoryName = Messages.getString("WindowsAudio.cat_windows_audio_source_out");
                variable.valueType = 1;
                // Spaces are removed: a device named Desk Speakers gives
                // $AudioOutVolume{DeskSpeakers}.
                variable.placeholder = "$AudioOutVolume{" + device.getName().replace(" ", "").trim() + "}";

                // Registered with "0" and then at once set to the volume read from the JSON.
                StateRegistry.getInstance().registerVariable(variable, "0");
                StateRegistry.getInstance().setState(variable.id, String.valueOf(volValue));

                audioVolumesCategory.addItem(DynamicTextDefinition.create(variable));

                // The default device also gets the MainAudioOutVolume variable, the id
                // setDefaultVolume(0, ...) updates; if several objects are flagged default, each
                // registers it again and the last one's id stays in defaultOutputId.
                if (obj.optBoolean("isDefaultDevice", false)) {
                    // MAIN
                    ActionVariable mainAudioOutVolVar = new ActionVariable(
                            "MainAudioOutVolume",
                            Messages.getString("AudioStates.Main_audio_output_volume"));

                    mainAudioOutVolVar.categoryName = Messages.getString("WindowsAudio.cat_windows_audio_source_out");
                    mainAudioOutVolVar.valueType = 1;
                    mainAudioOutVolVar.placeholder = "$AudioOutVolume{Main}";

                    StateRegistry.getInstance().registerVariable(mainAudioOutVolVar, "0");
                    StateRegistry.getInstance().setState(mainAudioOutVolVar.id, String.valueOf(volValue));

                    audioVolumesCategory.addItem(DynamicTextDefinition.create(mainAudioOutVolVar));
                    defaultOutputId = id;

                    // Makes the main volume appear in getOutputDevices under its localized label.
                    outputDevices.add(new AudioDevice(
                            "MainAudioOutVolume",
                            Messages.getString("AudioStates.Main_audio_output_volume")));
                }

                // Mute variables exist only for objects carrying ismuted, so a default device
                // without it gets no default mute variable.
                if (obj.has("ismuted")) {
                    boolean isMuted = obj.getBoolean("ismuted");
                    String finalState = isMuted ? MuteState.MUTED : MuteState.UNMUTED;

                    // Same key as the muteVar id below and as the key setMuted writes.
                    StateRegistry.getInstance().setState(
                            "(Windows Audio Source OUT isMuted) - " + device.getName(), finalState);

                    if (obj.optBoolean("isDefaultDevice", false)) {
                        // Written both directly and through the variable below, under the key
                        // setDefaultMuted(0, ...) writes.
                        StateRegistry.getInstance().setState("(Windows Audio Current OUT Mute State)", finalState);

                        ActionVariable outMuteVar = new ActionVariable(
                                "(Windows Audio Current OUT Mute State)",
                                Messages.getString("WindowsAudio.label_default_audio_out_mute_state"));

                        outMuteVar.categoryName = Messages.getString("WindowsAudio.cat_windows_audio_source_out");
                        outMuteVar.placeholder = "$AudioOutMute{Default}";
                        outMuteVar.setPossibleValues(MuteState.MUTED, MuteState.UNMUTED);

                        StateRegistry.getInstance().registerVariable(outMuteVar, "0");
                        StateRegistry.getInstance().setState(outMuteVar.id, finalState);

                        audioMuteCategory.addItem(DynamicTextDefinition.create(outMuteVar));
                    }

                    ActionVariable muteVar = new ActionVariable(
                            "(Windows Audio Source OUT isMuted) - " + device.getName(),
                            device.getName() + " " + Messages.getString("WindowsAudio.postfix_mute_state"));

                    muteVar.categoryName = Messages.getString("WindowsAudio.cat_windows_audio_source_out");
                    muteVar.placeholder = "$AudioOutMute{" + device.getName().replace(" ", "").trim() + "}";
                    muteVar.setPossibleValues(MuteState.MUTED, MuteState.UNMUTED);

                    StateRegistry.getInstance().registerVariable(muteVar, "0");
                    StateRegistry.getInstance().setState(muteVar.id, finalState);

                    audioMuteCategory.addItem(DynamicTextDefinition.create(muteVar));
                }
            }
        }

        // Pins the main volume and default mute entries by their localized labels.
        audioVolumesCategory.setPinnedItems(new String[]{Messages.getString("AudioStates.Main_audio_output_volume")});
        audioMuteCategory.setPinnedItems(new String[]{Messages.getString("WindowsAudio.label_default_audio_out_mute_state")});

        // Runs on every call, so each populate call registers a new category tree.
        TagRegistry.getInstance().registerCategory(audioOutputsCategory);
    }

    /**
     * Mirrors populateOutputs for capture devices: IN keys, $AudioIn placeholders, a
     * MainAudioInVolume pseudo-device and suffix 1 on the default volume key.
     */
    public final void populateInputs(String rJsonSource) {
        Category audioInputsCategory = new Category(
                Messages.getString("WindowsAudio.cat_windows_audio_source_in"));

        Category audioVolumesCategory = new Category(
                Messages.getString("WindowsAudio.cat_audio_volume"));

        Category audioMuteCategory = new Category(
                Messages.getString("WindowsAudio.cat_audio_mute_states"));

        audioInputsCategory.addCategory(audioVolumesCategory);
        audioInputsCategory.addCategory(audioMuteCategory);

        inputDevices.clear();

        JSONArray array = new JSONArray(rJsonSource);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);

            if (obj != null && obj.has("deviceName") && obj.has("deviceId")) {
                String id = obj.getString("deviceId");
                String name = obj.getString("deviceName");

                AudioDevice device = new AudioDevice(id, name);
                inputDevices.add(device);

                int volValue = 30;

                if (obj.has("vol")) {
                    double volume = obj.getDouble("vol") * 100.0;
                    StateRegistry.getInstance().setNumericState(
                            "connectorWinSourceVolume" + device.getName(),
                            volume, true);
                    volValue = (int) Math.round(volume);

                    if (obj.optBoolean("isDefaultDevice", false)) {
                        // Suffix 1 matches setDefaultVolume with any non-zero dataFlow.
                        StateRegistry.getInstance().setNumericState("connectorWinDefaultVolume1", volume, true);
                    }
                }

                ActionVariable variable = new ActionVariable(
                        "(Windows Audio Source IN) - " + device.getName(),
                        device.getName() + " " +
                                Messages.getString("AddPlayAudioActionFrame.label_audio_volume")
                                        .replace(":", "").trim());

                variable.valueType = 1;
                variable.categoryName = Messages.getString("WindowsAudio.cat_windows_audio_source_in");
                variable.placeholder = "$AudioInVolume{" + device.getName().replace(" ", "").trim() + "}";

                StateRegistry.getInstance().registerVariable(variable, "0");
                StateRegistry.getInstance().setState(variable.id, String.valueOf(volValue));

                audioVolumesCategory.addItem(DynamicTextDefinition.create(variable));

                if (obj.optBoolean("isDefaultDevice", false)) {
                    // MAIN
                    ActionVariable mainAudioInVolVar = new ActionVariable(
                            "MainAudioInVolume",
                            Messages.getString("AudioStates.Main_audio_input_volume"));

                    mainAudioInVolVar.categoryName = Messages.getString("WindowsAudio.cat_windows_audio_source_in");
                    mainAudioInVolVar.valueType = 1;
                    mainAudioInVolVar.placeholder = "$AudioInVolume{Main}";

                    StateRegistry.getInstance().registerVariable(mainAudioInVolVar, "0");
                    StateRegistry.getInstance().setState(mainAudioInVolVar.id, String.valueOf(volValue));

                    audioVolumesCategory.addItem(DynamicTextDefinition.create(mainAudioInVolVar));
                    // As for outputs, the last flagged device wins and the id is kept when none is
                    // flagged.
                    defaultInputId = id;

                    inputDevices.add(new AudioDevice(
                            "MainAudioInVolume",
                            Messages.getString("AudioStates.Main_audio_input_volume")));
                }

                if (obj.has("ismuted")) {
                    boolean isMuted = obj.getBoolean("ismuted");
                    String finalState = isMuted ? MuteState.MUTED : MuteState.UNMUTED;

                    StateRegistry.getInstance().setState(
                            "(Windows Audio Source IN isMuted) - " + device.getName(), finalState);

                    if (obj.optBoolean("isDefaultDevice", false)) {
                        StateRegistry.getInstance().setState("(Windows Audio Current IN Mute State)", finalState);

                        ActionVariable inMuteVar = new ActionVariable(
                                "(Windows Audio Current IN Mute State)",
                                Messages.getString("WindowsAudio.label_default_audio_in_mute_state"));

                        inMuteVar.categoryName = Messages.getString("WindowsAudio.cat_windows_audio_source_in");
                        inMuteVar.setPossibleValues(MuteState.MUTED, MuteState.UNMUTED);
                        inMuteVar.placeholder = "$AudioInMute{Default}";

                        StateRegistry.getInstance().registerVariable(inMuteVar, "0");
                        StateRegistry.getInstance().setState(inMuteVar.id, finalState);

                        audioMuteCategory.addItem(DynamicTextDefinition.create(inMuteVar));
                    }

                    ActionVariable muteVar = new ActionVariable(
                            "(Windows Audio Source IN isMuted) - " + device.getName(),
                            device.getName() + " " + Messages.getString("WindowsAudio.postfix_mute_state"));

                    muteVar.categoryName = Messages.getString("WindowsAudio.cat_windows_audio_source_in");
                    muteVar.placeholder = "$AudioInMute{" + device.getName().replace(" ", "").trim() + "}";
                    muteVar.setPossibleValues(MuteState.MUTED, MuteState.UNMUTED);

                    StateRegistry.getInstance().registerVariable(muteVar, "0");
                    StateRegistry.getInstance().setState(muteVar.id, finalState);

                    audioMuteCategory.addItem(DynamicTextDefinition.create(muteVar));
                }
            }
        }

        audioVolumesCategory.setPinnedItems(new String[]{Messages.getString("AudioStates.Main_audio_input_volume")});
        audioMuteCategory.setPinnedItems(new String[]{Messages.getString("WindowsAudio.label_default_audio_in_mute_state")});

        TagRegistry.getInstance().registerCategory(audioInputsCategory);
    }

    /**
     * Looks up the id ignoring case, outputs first, and updates only the first match; an unknown
     * id changes nothing. volume is a fraction as in the JSON.
     */
    public final void setVolume(String id, double volume) {
        for (AudioDevice d : outputDevices) {
            if (d.getId().equalsIgnoreCase(id)) {
                // The numeric state keeps the exact percentage while the string state truncates:
                // 0.456 gives 45.6 and "45", where populate rounds to 46. Keys use the device
                // name, so devices sharing a name share these states.
                StateRegistry.getInstance().setNumericState("connectorWinSourceVolume" + d.getName(), volume * 100.0, true);
                StateRegistry.getInstance().setState("(Windows Audio Source OUT) - " + d.getName(),
                        String.valueOf((int) (volume * 100.0)));
                return;
            }
        }
        for (AudioDevice d : inputDevices) {
            if (d.getId().equalsIgnoreCase(id)) {
                StateRegistry.getInstance().setNumericState("connectorWinSourceVolume" + d.getName(), volume * 100.0, true);
                StateRegistry.getInstance().setState("(Windows Audio Source IN) - " + d.getName(),
                        String.valueOf((int) (volume * 100.0)));
                return;
            }
        }
    }

    /**
     * Static, so it needs no populate call; dataFlow 0 updates the output main volume and any
     * other value the input one.
     */
    public static void setDefaultVolume(int dataFlow, double volume) {
        // dataFlow is appended as is: 0 and 1 hit the keys populate writes, while 2 writes
        // connectorWinDefaultVolume2 yet still updates MainAudioInVolume.
        StateRegistry.getInstance().setNumericState(
                "connectorWinDefaultVolume" + dataFlow, volume * 100.0, true);

        if (dataFlow == 0) {
            StateRegistry.getInstance().setState("MainAudioOutVolume",
                    String.valueOf((int) (volume * 100.0)));
        }
        else {
            StateRegistry.getInstance().setState("MainAudioInVolume",
                    String.valueOf((int) (volume * 100.0)));
        }
    }

    /**
     * Returns the live list, so callers see it cleared and refilled by later populateOutputs
     * calls.
     */
    public final ArrayList<AudioDevice> getOutputDevices() {
        return outputDevices;
    }

    public final ArrayList<AudioDevice> getInputDevices() {
        return inputDevices;
    }

    /**
     * Same lookup as setVolume: outputs first, case-insensitive id, first match only.
     */
    public final void setMuted(String id, boolean m) {
        for (AudioDevice d : outputDevices) {
            if (d.getId().equalsIgnoreCase(id)) {
                StateRegistry.getInstance().setState("(Windows Audio Source OUT isMuted) - " + d.getName(),
                        m ? MuteState.MUTED : MuteState.UNMUTED);
                return;
            }
        }
        for (AudioDevice d : inputDevices) {
            if (d.getId().equalsIgnoreCase(id)) {
                StateRegistry.getInstance().setState("(Windows Audio Source IN isMuted) - " + d.getName(),
                        m ? MuteState.MUTED : MuteState.UNMUTED);
                return;
            }
        }
    }

    /**
     * dataFlow 0 selects output and any other value input, writing the keys the default mute
     * variables use.
     */
    public static void setDefaultMuted(int dataFlow, boolean m) {
        if (dataFlow == 0) {
            StateRegistry.getInstance().setState(
                    "(Windows Audio Current OUT Mute State)", m ? MuteState.MUTED : MuteState.UNMUTED);
        }
        else {
            StateRegistry.getInstance().setState(
                    "(Windows Audio Current IN Mute State)", m ? MuteState.MUTED : MuteState.UNMUTED);
        }
    }

    /**
     * Empty string until a default output has been seen.
     */
    public final String getDefaultOutputId() {
        return defaultOutputId;
    }

    public final String getDefaultInputId() {
        return defaultInputId;
    }
}
