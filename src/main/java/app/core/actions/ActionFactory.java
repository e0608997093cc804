/*
 * Turns stored JSON text back into an Action. It reads the type string, looks it up in a fixed
 * table of type strings and classes, and otherwise treats the string as a fully qualified class
 * name. The instance comes from the public no-argument constructor and then reads its own state
 * from the same JSON through deserialize. Any failure along the way is logged and yields null, and
 * deserialize here simply calls create.
 */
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
import app.core.logging.Logger;
import app.event.state.OnStateAwarenessChange;
import app.filechange.action.OnFileChangeAction;
import app.hue.HueLightAction;
import app.logic.control.blocks.ClickAction;
import app.logic.control.blocks.EndBlockNode;
import app.logic.control.blocks.EndIfBlockMarker;
import app.logic.control.blocks.FlowLinkItem;
import app.logic.control.blocks.IfBlockMarker;
import app.logic.control.blocks.IfBlockNode;
import app.logic.control.blocks.IfConditionNode;
import app.modules.actions.file.FileLineCountAction;
import app.modules.actions.file.IfFileAction;
import app.modules.actions.file.RemoveLineAction;

import java.util.HashMap;

import org.json.JSONObject;

public final class ActionFactory {

	/**
	 * Filled once in the static initializer and only read afterwards, since it is private and
	 * written nowhere else.
	 */
	private static final HashMap<String, Class<? extends Action>> TYPES = new HashMap<>();

	static {
		TYPES.put("HTTP_GET_ACTION", HttpGetAction.class);
		TYPES.put("HTTP_POST_ACTION", HttpPostAction.class);
		TYPES.put("HTTP_PUT_ACTION", HttpPutAction.class);
		TYPES.put("HTTP_PATCH_ACTION", HttpPatchAction.class);
		TYPES.put("HTTP_DELETE_ACTION", HttpDeleteAction.class);
		TYPES.put("KEY_MOUSE_CLICK_ACTION", MouseClickAction.class);
		TYPES.put("KEY_PRESS_ACTION_V2", LowLevelKeyPressAction.class);
		TYPES.put("KEY_APPLE_SPECIAL", AppleSystemAction.class);
		TYPES.put("KEY_APPLE_TEXT_TO_SPEECH_SPECIAL", SpeechAction.class);
		TYPES.put("IF_FILE_ACTION", IfFileAction.class);
		TYPES.put("ON_FILE_CHANGE", OnFileChangeAction.class);
		TYPES.put("ON_STATE_AWARENESS_CHANGE", OnStateAwarenessChange.class);
		// These keys come from each class's actionType constant. If two classes held the same
		// value, the later put would replace the earlier class.
		TYPES.put(MoveMouseAction.actionType, MoveMouseAction.class);
		TYPES.put(FileLineCountAction.actionType, FileLineCountAction.class);
		TYPES.put(RemoveLineAction.actionType, RemoveLineAction.class);
		TYPES.put(IfConditionNode.actionType, IfConditionNode.class);
		TYPES.put(IfBlockNode.actionType, IfBlockNode.class);
		TYPES.put(ClickAction.actionType, ClickAction.class);
		TYPES.put(EndIfBlockMarker.actionType, EndIfBlockMarker.class);
		TYPES.put(EndBlockNode.actionType, EndBlockNode.class);
		TYPES.put(IfBlockMarker.actionType, IfBlockMarker.class);
		TYPES.put(FlowLinkItem.actionType, FlowLinkItem.class);
		TYPES.put(HueLightAction.actionType, HueLightAction.class);
	}

	private ActionFactory() {
	}

	/** Builds the action a serialize() call wrote; other action classes are stored under their class name. Null if unreadable. */
	public static Action create(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// KEY_TYPE takes precedence over kActionType. If neither key is present, the type
			// matches no table key and no class name, so the method ends up returning null.
			String type = object.optString("KEY_TYPE", object.optString("kActionType", ""));
			Class<? extends Action> actionClass = TYPES.get(type);
			if (actionClass == null) {
				// Passing false loads the class without running its static initializer here.
				// asSubclass throws when the named class is not an Action, and that exception also
				// ends in null.
				actionClass = Class.forName(type, false, ActionFactory.class.getClassLoader()).asSubclass(Action.class);
			}
			// Requires a public no-argument constructor; without one, getConstructor throws and
			// the method returns null.
			Action action = actionClass.getConstructor().newInstance();
			// Receives the whole original text rather than the parsed object, so the action parses
			// the JSON again.
			action.deserialize(json);
			return action;
		} catch (Exception e) {
			Logger.getInstance().error("Actions", "Cannot create action from " + json + ": " + e);
			return null;
		}
	}

	public static Action deserialize(String json) {
		return create(json);
	}
}
