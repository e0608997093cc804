/*
 * Keeps in-memory boolean and text states and resolves placeholders in action strings. Boolean
 * states are found by a case-insensitive label plus a GridPosition match on their key; text states
 * are found by a case-insensitive id. The setters add a state when none matches and post
 * StateChangeEvent on the shared event bus. replaceVariables is static and draws its values from
 * chat messages and StateRegistry rather than from these lists. One instance is created lazily by
 * getInstance.
 */
package app.state;

import app.core.logging.Logger;
import app.core.model.ActionContext;
import app.core.model.BoolState;
import app.core.model.GridPosition;
import app.core.model.TextState;
import app.core.states.ActionVariable;
import app.core.states.MuteState;
import app.core.states.StateInfo;
import app.core.states.StateRegistry;
import app.core.states.events.StateChangeEvent;
import app.core.actions.TagRegistry;
import app.twitch.ChatLookup;
import app.twitch.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class StateManager {

  /**
   * These lists are searched one item at a time on each call. Nothing ever removes an entry.
   */
  private ArrayList<BoolState> boolStates;
  private ArrayList<TextState> textStates;
  private ArrayList<String>    history;

  private static StateManager instance;

  private StateManager() {
    new HashMap<>();
    boolStates = new ArrayList<>();
    textStates = new ArrayList<>();
    history = new ArrayList<>();
  }

  /**
   * Creates the single instance on the first call. Later calls return that same object.
   */
  public static StateManager getInstance() {
    if (instance == null) {
      synchronized (StateManager.class) {
        if (instance == null) {
          instance = new StateManager();
        }
      }
    }
    return instance;
  }

  // Skips the entry when it repeats the last one
  public final void addHistory(String historyState) {
    if (history.size() == 0 || !(history.get(history.size() - 1)).equals(historyState)) {
      history.add(historyState);
    }
  }

  /**
   * Returns the value of the first matching boolean state. When none matches, it stores a new
   * state holding defaultValue and returns defaultValue, and it posts no event in either case.
   */
  public final boolean initBoolState(String stateLabel, GridPosition instanceId, boolean defaultValue) {
    for (BoolState boolState : boolStates) {
      BoolState bs = boolState;
      Logger.logIf(bs == null, stateLabel, instanceId.toString(), defaultValue);
      if (bs != null) {
        Logger.logIf(bs.getLabel() == null, stateLabel, instanceId.toString(), defaultValue);
        if (bs.getLabel().equalsIgnoreCase(stateLabel) && bs.getKey().matches(instanceId)) {
          return boolState.getValue();
        }
      }
    }

    BoolState boolState = new BoolState();
    boolState.setKey(instanceId.getKey());
    boolState.setLabel(stateLabel);
    boolState.setValue(defaultValue);
    Logger.logIf(false, stateLabel, instanceId.toString(), defaultValue);

    boolStates.add(boolState);

    return defaultValue;
  }

  public final void setBoolState(String stateLabel, GridPosition instanceId, boolean boolValue) {
    boolean stateExists = false;
    boolean oldValue = false;

    // The loop has no break, so every duplicate match is set, and oldValue ends up holding the
    // value of the last match.
    for (BoolState boolState : boolStates) {
      BoolState bs = boolState;
      Logger.logIf(bs == null, stateLabel, instanceId.toString(), boolValue);
      if (bs.getLabel().equalsIgnoreCase(stateLabel) && bs.getKey().matches(instanceId)) {
        stateExists = true;
        oldValue = boolState.getValue();
        boolState.setValue(boolValue);
      }
    }

    if (!stateExists) {
        BoolState boolState = new BoolState();
        boolState.setKey(instanceId.getKey());
        boolState.setLabel(stateLabel);
        boolState.setValue(boolValue);
        Logger.logIf(false, stateLabel, instanceId.toString(), boolValue);

        boolStates.add(boolState);
    }

    // A newly created state counts as having the old value false. Creating with true posts an
    // event; creating with false posts none.
    if (oldValue != boolValue) {
      EventBusHolder.getBus().post(new StateChangeEvent(stateLabel, instanceId, boolValue));
    }
  }

  /**
   * Compares case-insensitively and returns false when no source yields a value.
   */
  public final boolean isStateEqual(String stateId, String stateValue, ActionContext ctx) {
    // Local states are resolved through the action context
    if (ctx != null && stateId.contains("$local{")) {
      String equalValue = ctx.getLocalValue(stateId);
      // When the context has no local value, the method returns false without checking text states
      // or registry states.
      if (equalValue != null) {
        return stateValue.equalsIgnoreCase(equalValue);
      }
    } else {
      // Text states are checked before registry states, so a text state with the same id wins.
      for (TextState ts : textStates) {
        if (ts.getId().equalsIgnoreCase(stateId)) {
          return stateValue.equalsIgnoreCase(ts.getValue());
        }
      }
      for (StateInfo object : StateRegistry.getInstance().getStates()) {
        if (object.getDefinition().id.equalsIgnoreCase(stateId)) {
          // Registry states whose value is not a String are skipped, and the search moves on to
          // the next state.
          if (object.getValue() instanceof String) {
            String equalValue = object.getValue();
            return stateValue.equalsIgnoreCase(equalValue);
          }
        }
      }
    }
    return false;
  }

  /**
   * A missing id returns the literal "No state found...", which callers cannot tell apart from a
   * state stored with that same text.
   */
  public final String getTextState(String stateId) {
    for (TextState ts : textStates) {
      if (ts.getId().equalsIgnoreCase(stateId)) {
        return ts.getValue();
      }
    }
    return "No state found...";
  }

  /**
   * Updates the first text state whose id matches case-insensitively, or adds a new one when none
   * matches.
   */
  public final void setTextState(String stateId, String stateValue) {
    boolean stateExists = false;
    for (TextState ts : textStates) {
      if (ts.getId().equalsIgnoreCase(stateId)) {
        ts.getValue();
        ts.setValue(stateValue);
        stateExists = true;
        break;
      }
    }
    if (!stateExists) {
      TextState ts = new TextState();
      ts.setId(stateId);
      ts.setValue(stateValue);
      textStates.add(ts);
    }
    // The event is posted on every call, even when the new value equals the old one.
    EventBusHolder.getBus().post(new StateChangeEvent(stateId, stateValue));
  }

  /**
   * Substitutes placeholders in a fixed order: registry tags, chat message text, chat sender,
   * ${value:id}, and then the three inline action variables. A failure inside one block is logged,
   * and that block's remaining tokens stay in the text.
   */
  public static String replaceVariables(String action, ActionContext ctx) {
    action = TagRegistry.getInstance().replaceTags(action, ctx);

    if (action.contains("${twitch-chat")) {
      try {
        // For "${twitch-chat3}", the text up to the first "}" gives chatId "3", and message 3's
        // text replaces that token.
        while (action.contains("${twitch-chat")) {
          int index = action.indexOf("${twitch-chat");
          String value = action.substring(index);
          int endIndex = value.indexOf("}");
          // 13 is the length of "${twitch-chat"
          String chatId = value.substring(13, endIndex);

          String stateValue = "";
          try {
            // A non-numeric id or a missing message leaves stateValue empty, so the token is still
            // removed and the loop can move on.
            int chatIdNr = Integer.parseInt(chatId);
            ChatMessage chatMsg = ChatLookup.findMessage(chatIdNr);
            if (chatMsg != null) {
              stateValue = chatMsg.getText();
            }
          }
          catch (Exception ex) {
          }
          // replace removes every identical token at once, so repeated references to the same
          // message are resolved in one pass.
          action = action.replace("${twitch-chat" + chatId + "}", stateValue);
        }
      }
      catch (Exception ex) {
        Logger.getInstance().error("State System", "Trying to apply Twitch Chat message conversion but failed: " + ex.getLocalizedMessage());
      }
    }

    // Works the same way as the chat-text block but inserts the message's sender.
    if (action.contains("${twitch-sender")) {
      try {
        while (action.contains("${twitch-sender")) {
          int index = action.indexOf("${twitch-sender");
          String value = action.substring(index);
          int endIndex = value.indexOf("}");
          // 15 is the length of "${twitch-sender"
          String chatId = value.substring(15, endIndex);

          String stateValue = "";
          try {
            int chatIdNr = Integer.parseInt(chatId);
            ChatMessage chatMsg = ChatLookup.findMessage(chatIdNr);
            if (chatMsg != null) {
              stateValue = chatMsg.getSender();
            }
        }
          catch (Exception ex) {
          }
          action = action.replace("${twitch-sender" + chatId + "}", stateValue);
        }
      }
      catch (Exception ex) {
        Logger.getInstance().error("State System", "Trying to apply Twitch Chat sender conversion but failed: " + ex.getLocalizedMessage());
      }
    }

    if (action.contains("${value:")) {
      try {
        // If the state id is unknown or its value is missing, the exception stops the loop, the
        // error is logged, and the rest of the tokens stay as they are.
        while (action.contains("${value:")) {
          int index = action.indexOf("${value:");
          String value = action.substring(index);
          int endIndex = value.indexOf("}");
          // 8 is the length of "${value:"
          String stateId = value.substring(8, endIndex);

          String stateValue = StateRegistry.getInstance().getState(stateId).getValue();
          action = action.replace("${value:" + stateId + "}", stateValue);
        }
      }
      catch (Exception ex) {
        Logger.getInstance().error("State System", "Trying to apply plugin state conversion but failed: " + ex.getLocalizedMessage() + " -- Happens in: " + action.replace("\r\n", " ").replace("\n", " "));
      }
    }

    action = replaceActionVariable(action, MuteState.FIRST_INLINE_VARIABLE);
    action = replaceActionVariable(action, MuteState.SECOND_INLINE_VARIABLE);
    action = replaceActionVariable(action, MuteState.THIRD_INLINE_VARIABLE);

    return action;
  }

  /**
   * Replaces every occurrence of the variable's placeholder with its registry value turned into a
   * string, so a null value becomes "null". On any exception it prints the error and returns the
   * input unchanged.
   */
  private static String replaceActionVariable(String value, ActionVariable activeVar) {
    if (value.contains(activeVar.placeholder)) {
      try {
        Object stateValue = StateRegistry.getInstance().getState(activeVar.id).getValue();
        return value.replace(activeVar.placeholder, stateValue + "");
      }
      catch (Exception ex) {
        System.out.println("STATE PARSING ERROR (A): " + ex);
      }
    }
    return value;
  }

  /**
   * Flips every matching boolean state. When none matches, it creates one holding true. The event
   * carries the value that was set last.
   */
  public final void replacePlaceholder(String placeholder, GridPosition instanceId) {
    boolean stateExists = false;
    boolean boolState = true;

    for (BoolState boolState1 : boolStates) {
      BoolState bs = boolState1;
      if (bs.getLabel().equalsIgnoreCase(placeholder) && bs.getKey().matches(instanceId)) {
        stateExists = true;
        boolState = !boolState1.getValue();
        boolState1.setValue(boolState);
      }
    }

    if (!stateExists) {
      BoolState boolState2 = new BoolState();
      boolState2.setKey(instanceId.getKey());
      boolState2.setLabel(placeholder);
      boolState2.setValue(boolState);
      Logger.logIf(false, placeholder, instanceId.toString(), boolState);

      boolStates.add(boolState2);
    }

    // Posted on every call, whether a state was toggled or created.
    EventBusHolder.getBus().post(new StateChangeEvent(placeholder, instanceId, boolState));
  }
}
