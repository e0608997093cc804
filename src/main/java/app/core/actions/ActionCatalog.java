/*
 * Builds one shared, lazily created table of the built-in action types, keyed by main category
 * text, then subcategory text, then the ActionInfo entries in the order they are added. groups()
 * builds the table on first use and reload() drops it, so the next groups() call builds it again.
 * actionsFor, create and find all read that same table: actionsFor reports which main categories
 * have entries for a given type, create keeps the entries matching a type and a name filter, and
 * find looks an entry up by its exact name.
 */
package app.core.actions;

import app.action.http.AddHttpGetActionStage;
import app.actions.LowLevelKeyPressAction;
import app.actions.MouseClickAction;
import app.actions.MoveMouseAction;
import app.apple.actions.AppleSystemAction;
import app.apple.actions.SpeechAction;
import app.core.states.ActionVariable;
import app.core.states.MuteState;
import app.event.state.OnStateAwarenessChange;
import app.event.state.TextAction;
import app.filechange.action.OnFileChangeAction;
import app.frames.Messages;
import app.logic.control.blocks.ChainedAction;
import app.logic.control.blocks.EndBlockNode;
import app.logic.control.blocks.FlowLinkItem;
import app.logic.control.blocks.IfConditionNode;
import app.hue.HueLightAction;
import app.integrations.obvitec.client.actions.SlobsSceneChanged;
import app.integrations.obvitec.client.actions.SlobsSceneCollectionChanged;
import app.integrations.photoshop.actions.PsBrushHardness;
import app.integrations.photoshop.actions.PsBrushRadius;
import app.integrations.photoshop.actions.PsCurrentTool;
import app.integrations.photoshop.actions.PsLayerLocked;
import app.integrations.photoshop.actions.PsLayerVisibility;
import app.modules.actions.file.FileLineCountAction;
import app.modules.actions.file.IfFileAction;
import app.modules.actions.file.RemoveLineAction;
import app.state.SystemTrayHelper;
import app.state.TextFlag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The built-in action types, by main category and subcategory, that the action picker and the event list offer. */
public final class ActionCatalog {
	/**
	 * Cached table shared by every caller. It is null until the first groups() call and again
	 * after reload(). LinkedHashMap keeps insertion order, so categories and entries come out in
	 * the order build() adds them.
	 */
	private static LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> groups;

	/**
	 * Entries that create() chose for one type and filter. Each ActionCatalog instance has its own
	 * list.
	 */
	private final ArrayList<ActionInfo> entries = new ArrayList<>();

	/**
	 * Only create() makes instances.
	 */
	private ActionCatalog() {
	}

	/**
	 * Synchronized so that two threads calling at once cannot both build the table or see it
	 * half-assigned.
	 */
	static synchronized LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> groups() {
		if (groups == null) {
			groups = build();
		}
		return groups;
	}

	/**
	 * Only clears the cache. The rebuild happens on the next groups() call, which then uses
	 * whatever text Messages.get and the platform checks return at that time.
	 */
	static synchronized void reload() {
		groups = null;
	}

	/**
	 * Each mainCategory and subCategory call inserts its map or list into the tree at once. The
	 * entries added afterwards through the returned reference therefore end up in the tree without
	 * being put back.
	 */
	private static LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> build() {
		LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> built = new LinkedHashMap<>();

		LinkedHashMap<String, ArrayList<ActionInfo>> general = mainCategory(built, "ActionManager.main_cat.General");
		ArrayList<ActionInfo> events = subCategory(general, "ActionCat.events");
		// These two entries share a class and differ only in the last argument, which is the id
		// the entry carries.
		events.add(new ActionInfo(Messages.get("Events.global_value_changes"), 101, 0, OnStateAwarenessChange.class, "-1"));
		events.add(new ActionInfo(Messages.get("Events.plugin_state_changes"), 102, 0, OnStateAwarenessChange.class, "-2"));
		events.add(new ActionInfo(Messages.get("Events.file_changes"), 103, 0, OnFileChangeAction.class));
		ArrayList<ActionInfo> input = subCategory(general, "ActionCat.input");
		input.add(new ActionInfo(Messages.get("Actions.mouse_click"), 201, 0, MouseClickAction.class));
		input.add(new ActionInfo(Messages.get("TouchObjectFrame.MenuItem_move_mouse"), 202, 0, MoveMouseAction.class));
		input.add(new ActionInfo(Messages.get("Actions.key_press"), 203, 0, LowLevelKeyPressAction.class));
		ArrayList<ActionInfo> web = subCategory(general, "ActionCat.web");
		// All five HTTP entries build the same stage class. Only the last argument tells them
		// apart.
		web.add(new ActionInfo(Messages.get("Actions.http_get"), 301, 0, AddHttpGetActionStage.class, "HTTP_GET_ACTION"));
		web.add(new ActionInfo(Messages.get("Actions.http_post"), 302, 0, AddHttpGetActionStage.class, "HTTP_POST_ACTION"));
		web.add(new ActionInfo(Messages.get("Actions.http_put"), 303, 0, AddHttpGetActionStage.class, "HTTP_PUT_ACTION"));
		web.add(new ActionInfo(Messages.get("Actions.http_patch"), 304, 0, AddHttpGetActionStage.class, "HTTP_PATCH_ACTION"));
		web.add(new ActionInfo(Messages.get("Actions.http_delete"), 305, 0, AddHttpGetActionStage.class, "HTTP_DELETE_ACTION"));
		ArrayList<ActionInfo> files = subCategory(general, "ActionCat.files");
		files.add(new ActionInfo(Messages.get("Actions.if_file"), 401, 0, IfFileAction.class));
		files.add(new ActionInfo(Messages.get("TouchObjectFrame.MenuItem_file_line_count_to_value"), 402, 0, FileLineCountAction.class));
		files.add(new ActionInfo(Messages.get("TouchObjectFrame.MenuItem_remove_file_from_line"), 403, 0, RemoveLineAction.class));
		ArrayList<ActionInfo> logic = subCategory(general, "ActionCat.logic");
		logic.add(new ActionInfo(Messages.get("Logic.if"), 451, 0, IfConditionNode.class));
		logic.add(new ActionInfo(Messages.get("Logic.if_else"), 452, 0, ChainedAction.class));
		logic.add(new ActionInfo(Messages.get("Logic.end_block"), 453, 0, EndBlockNode.class));
		logic.add(new ActionInfo(Messages.get("Logic.run_flow"), 454, 0, FlowLinkItem.class));

		LinkedHashMap<String, ArrayList<ActionInfo>> audio = mainCategory(built, "ActionManager.main_cat.Audio");
		// The Audio main category is inserted before these platform checks. On a platform that is
		// neither, it stays as an empty map, and actionsFor skips it because anyMatch on no
		// entries is false.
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
		ArrayList<ActionInfo> obs = subCategory(streaming, "ActionCat.obs");
		obs.add(stateEvent(601, MuteState.COMPACT_TOGGLE_STATE, 6));
		obs.add(new ActionInfo(Messages.get("Events.obs_scene_changes"), 602, 6, TextAction.class, "STATE_ID_ON_OBS_SCENE_CHANGED"));
		ArrayList<ActionInfo> streamlabs = subCategory(streaming, "ActionCat.streamlabs");
		streamlabs.add(stateEvent(611, MuteState.LISTED_STATE, 0));
		streamlabs.add(stateEvent(612, MuteState.SECOND_LISTED_STATE, 0));
		streamlabs.add(new ActionInfo(Messages.get("Events.streamlabs_scene_changes"), 613, 0, SlobsSceneChanged.class));
		streamlabs.add(new ActionInfo(Messages.get("Events.streamlabs_scene_collection_changes"), 614, 0, SlobsSceneCollectionChanged.class));
		ArrayList<ActionInfo> twitch = subCategory(streaming, "ActionCat.twitch");
		// The order of this list fixes the ids. Each state gets 1101 plus the number of entries
		// already added, so LAST_FOLLOWER gets 1101 (size 0) and R9K_MODE, the fifteenth, gets
		// 1115.
		for (ActionVariable state : List.of(MuteState.LAST_FOLLOWER, MuteState.BITS_AMOUNT, MuteState.BITS_USER, MuteState.BITS_MESSAGE,
				MuteState.SUB_RECIPIENT, MuteState.SUB_GIFTER, MuteState.RESUB_USER, MuteState.REDEEM_USER, MuteState.REDEEM_USER_INPUT,
				MuteState.WHISPER_SENDER, MuteState.WHISPER_MESSAGE, MuteState.FOLLOWERS_MODE, MuteState.SLOW_MODE, MuteState.EMOTE_ONLY_MODE,
				MuteState.R9K_MODE)) {
			twitch.add(stateEvent(1101 + twitch.size(), state, 11));
		}

		LinkedHashMap<String, ArrayList<ActionInfo>> creation = mainCategory(built, "ActionManager.main_cat.Content_creation");
		ArrayList<ActionInfo> photoshop = subCategory(creation, "ActionCat.photoshop");
		photoshop.add(new ActionInfo(Messages.get("Events.photoshop_tool_changes"), 701, 19, PsCurrentTool.class));
		photoshop.add(new ActionInfo(Messages.get("Events.photoshop_brush_radius_changes"), 702, 19, PsBrushRadius.class));
		photoshop.add(new ActionInfo(Messages.get("Events.photoshop_brush_hardness_changes"), 703, 19, PsBrushHardness.class));
		photoshop.add(new ActionInfo(Messages.get("Events.photoshop_layer_visibility_changes"), 704, 19, PsLayerVisibility.class));
		photoshop.add(new ActionInfo(Messages.get("Events.photoshop_layer_lock_changes"), 705, 19, PsLayerLocked.class));

		LinkedHashMap<String, ArrayList<ActionInfo>> home = mainCategory(built, "ActionManager.main_cat.Home_automation");
		// Home automation holds a single subcategory with one entry. The list returned by
		// subCategory is filled in directly.
		subCategory(home, "ActionCat.philips_hue").add(new ActionInfo(Messages.get("Actions.hue_light"), 1501, 15, HueLightAction.class));
		return built;
	}

	/**
	 * The key is stored under its Messages.get text, not the key itself. If two keys yield the
	 * same text, put replaces the earlier map along with all its entries.
	 */
	private static LinkedHashMap<String, ArrayList<ActionInfo>> mainCategory(LinkedHashMap<String, LinkedHashMap<String, ArrayList<ActionInfo>>> built, String key) {
		LinkedHashMap<String, ArrayList<ActionInfo>> subs = new LinkedHashMap<>();
		built.put(Messages.get(key), subs);
		return subs;
	}

	/**
	 * Same as mainCategory, but one level down: a subcategory whose text repeats replaces the
	 * earlier list.
	 */
	private static ArrayList<ActionInfo> subCategory(LinkedHashMap<String, ArrayList<ActionInfo>> main, String key) {
		ArrayList<ActionInfo> infos = new ArrayList<>();
		main.put(Messages.get(key), infos);
		return infos;
	}

	/**
	 * The display name comes from the "Events.state_changes" text, filled with the state's name.
	 * The state's id is passed as the entry's last argument, so one class can serve every state.
	 */
	private static ActionInfo stateEvent(int id, ActionVariable state, int type) {
		return new ActionInfo(Messages.get("Events.state_changes", state.name), id, type, OnStateAwarenessChange.class, state.id);
	}

	/**
	 * Flattens a main category's subcategories into a new list, in subcategory order then entry
	 * order. Callers can read this list without touching the cached table.
	 */
	private static ArrayList<ActionInfo> all(LinkedHashMap<String, ArrayList<ActionInfo>> main) {
		ArrayList<ActionInfo> infos = new ArrayList<>();
		main.values().forEach(infos::addAll);
		return infos;
	}

	/** The categories holding entries for that panel type, all flagged visible. */
	public static ArrayList<TextFlag> actionsFor(int type) {
		// A main category is added once, in table order, as soon as any entry in any of its
		// subcategories supports the type.
		ArrayList<TextFlag> flags = new ArrayList<>();
		for (Map.Entry<String, LinkedHashMap<String, ArrayList<ActionInfo>>> group : groups().entrySet()) {
			if (all(group.getValue()).stream().anyMatch(info -> info.supportsMode(type))) {
				flags.add(new TextFlag(group.getKey(), true));
			}
		}
		return flags;
	}

	/**
	 * Matching ignores case and looks for the filter anywhere in the name. An empty filter keeps
	 * every entry of the type, and a null filter throws at toLowerCase. For example, the filter
	 * "HTTP" keeps "http get" but not "mouse click". Kept entries keep the table order.
	 */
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

	/**
	 * Compares the full display name with equals, so case and the current Messages text must match
	 * exactly. The first match in table order wins, and null means no entry has that name.
	 */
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

	/**
	 * Returns the instance's own list rather than a copy, so changes made by the caller change
	 * this catalog.
	 */
	public final ArrayList<ActionInfo> getEntries() {
		return entries;
	}
}
