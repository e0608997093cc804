package app.core.actions;

import app.action.http.HttpDeleteAction;
import app.action.http.HttpGetAction;
import app.action.http.HttpPatchAction;
import app.action.http.HttpPostAction;
import app.action.http.HttpPutAction;
import app.actions.LowLevelKeyPressAction;
import app.actions.MouseClickAction;
import app.actions.MoveMouseAction;
import app.apple.actions.AppleSystemAction;
import app.apple.actions.SpeechAction;
import app.core.states.ActionVariable;
import app.core.states.MuteState;
import app.event.state.OnStateAwarenessChange;
import app.filechange.action.OnFileChangeAction;
import app.frames.Messages;
import app.modules.actions.file.FileLineCountAction;
import app.modules.actions.file.IfFileAction;
import app.modules.actions.file.RemoveLineAction;
import app.state.SystemTrayHelper;
import app.state.TextFlag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The built-in action types, by main category and subcategory, that the action picker and the event list offer. */
public final class ActionCatalog {
	private static LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> groups;

	private final ArrayList<ActionInfo> entries = new ArrayList<>();

	private ActionCatalog() {
	}

	static synchronized LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> groups() {
		if (groups == null) {
			groups = build();
		}
		return groups;
	}

	static synchronized void reload() {
		groups = null;
	}

	private static LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> build() {
		LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> built = new LinkedHashMap<>();

		LinkedHashMap<String, ArrayList<ActionInfo>> general = mainCategory(built, "ActionManager.main_cat.General");
		ArrayList<ActionInfo> events = subCategory(general, "ActionCat.events");
		events.add(new ActionInfo(Messages.get("Events.global_value_changes"), 101, 0, OnStateAwarenessChange.class, "-1"));
		events.add(new ActionInfo(Messages.get("Events.plugin_state_changes"), 102, 0, OnStateAwarenessChange.class, "-2"));
		events.add(new ActionInfo(Messages.get("Events.file_changes"), 103, 0, OnFileChangeAction.class));
		ArrayList<ActionInfo> input = subCategory(general, "ActionCat.input");
		input.add(new ActionInfo(Messages.get("Actions.mouse_click"), 201, 0, MouseClickAction.class));
		input.add(new ActionInfo(Messages.get("TouchObjectFrame.MenuItem_move_mouse"), 202, 0, MoveMouseAction.class));
		input.add(new ActionInfo(Messages.get("Actions.key_press"), 203, 0, LowLevelKeyPressAction.class));
		ArrayList<ActionInfo> web = subCategory(general, "ActionCat.web");
		web.add(new ActionInfo(Messages.get("Actions.http_get"), 301, 0, HttpGetAction.class));
		web.add(new ActionInfo(Messages.get("Actions.http_post"), 302, 0, HttpPostAction.class));
		web.add(new ActionInfo(Messages.get("Actions.http_put"), 303, 0, HttpPutAction.class));
		web.add(new ActionInfo(Messages.get("Actions.http_patch"), 304, 0, HttpPatchAction.class));
		web.add(new ActionInfo(Messages.get("Actions.http_delete"), 305, 0, HttpDeleteAction.class));
		ArrayList<ActionInfo> files = subCategory(general, "ActionCat.files");
		files.add(new ActionInfo(Messages.get("Actions.if_file"), 401, 0, IfFileAction.class));
		files.add(new ActionInfo(Messages.get("TouchObjectFrame.MenuItem_file_line_count_to_value"), 402, 0, FileLineCountAction.class));
		files.add(new ActionInfo(Messages.get("TouchObjectFrame.MenuItem_remove_file_from_line"), 403, 0, RemoveLineAction.class));

		LinkedHashMap<String, ArrayList<ActionInfo>> audio = mainCategory(built, "ActionManager.main_cat.Audio");
		if (SystemTrayHelper.isWindows()) {
			ArrayList<ActionInfo> windows = subCategory(audio, "ActionCat.windows_audio");
			windows.add(stateEvent(501, MuteState.TOGGLE_STATE, 0));
			windows.add(stateEvent(502, MuteState.SECOND_TOGGLE_STATE, 0));
			windows.add(new ActionInfo(Messages.get("Events.audio_volume_changes"), 503, 0, OnStateAwarenessChange.class, "MainAudioOutVolume"));
		}
		if (SystemTrayHelper.isMac()) {
			ArrayList<ActionInfo> mac = subCategory(audio, "ActionCat.mac");
			mac.add(new ActionInfo(Messages.get("Actions.apple_system"), 511, 0, AppleSystemAction.class));
			mac.add(new ActionInfo(Messages.get("Actions.text_to_speech"), 512, 0, SpeechAction.class));
		}

		LinkedHashMap<String, ArrayList<ActionInfo>> streaming = mainCategory(built, "ActionManager.main_cat.Streaming");
		subCategory(streaming, "ActionCat.obs").add(stateEvent(601, MuteState.COMPACT_TOGGLE_STATE, 6));
		ArrayList<ActionInfo> streamlabs = subCategory(streaming, "ActionCat.streamlabs");
		streamlabs.add(stateEvent(611, MuteState.LISTED_STATE, 0));
		streamlabs.add(stateEvent(612, MuteState.SECOND_LISTED_STATE, 0));
		return built;
	}

	private static LinkedHashMap<String, ArrayList<ActionInfo>> mainCategory(LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> built, String key) {
		LinkedHashMap<String, ArrayList<ActionInfo>> subs = new LinkedHashMap<>();
		built.put(Messages.get(key), subs);
		return subs;
	}

	private static ArrayList<ActionInfo> subCategory(LinkedHashMap<String, ArrayList<ActionInfo>> main, String key) {
		ArrayList<ActionInfo> infos = new ArrayList<>();
		main.put(Messages.get(key), infos);
		return infos;
	}

	private static ActionInfo stateEvent(int id, ActionVariable state, int type) {
		return new ActionInfo(Messages.get("Events.state_changes", state.name), id, type, OnStateAwarenessChange.class, state.id);
	}

	private static ArrayList<ActionInfo> all(LinkedHashMap<String, ArrayList<ActionInfo>> main) {
		ArrayList<ActionInfo> infos = new ArrayList<>();
		main.values().forEach(infos::addAll);
		return infos;
	}

	/** The categories holding entries for that panel type, all flagged visible. */
	public static ArrayList<TextFlag> actionsFor(int type) {
		ArrayList<TextFlag> flags = new ArrayList<>();
		for (Map.Entry<String, LinkedHashMap<String, ArrayList<ActionInfo>>> group : groups().entrySet()) {
			if (all(group.getValue()).stream().anyMatch(info -> info.supportsMode(type))) {
				flags.add(new TextFlag(group.getKey(), true));
			}
		}
		return flags;
	}

	public static ActionCatalog create(int type, String filter) {
		ActionCatalog catalog = new ActionCatalog();
		String lowerFilter = filter.toLowerCase();
		for (LinkedHashMap<String, ArrayList<ActionInfo>> main : groups().values()) {
			for (ActionInfo info : all(main)) {
				if (info.supportsMode(type) && info.getName().toLowerCase().contains(lowerFilter)) {
					catalog.entries.add(info);
				}
			}
		}
		return catalog;
	}

	static ActionInfo find(String name) {
		for (LinkedHashMap<String, ArrayList<ActionInfo>> main : groups().values()) {
			for (ActionInfo info : all(main)) {
				if (info.getName().equals(name)) {
					return info;
				}
			}
		}
		return null;
	}

	public final ArrayList<ActionInfo> getEntries() {
		return entries;
	}
}
