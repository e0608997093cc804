/*
 * Editor control for ordinary buttons with three action tabs (pressed, event and hold) and a
 * ButtonPreview. The hold tab maps to the config's single hold action. Picking an action while
 * that tab is active clears it first, and addAction replaces its contents once the action is known
 * to be holdable. setActionList wraps key entries in a low-level key press action and sends it to
 * the list named by type.
 */
package app.core.editor.standard;

import app.actions.LowLevelKeyPressAction;
import app.core.actions.Action;
import app.core.actions.ActionInfo;
import app.core.actions.ActionsTableView;
import app.core.dialogs.AlertHelper;
import app.core.editor.ButtonPreview;
import app.core.editor.DragDropPane;
import app.core.editor.common.EditorControl;
import app.core.mode.ActionAddMode;
import app.core.model.ButtonConfig;
import app.frames.Messages;
import app.frames.TouchButtonEditorFrame;

import java.util.ArrayList;

public final class StandardControl extends EditorControl {

	public static final String CONTROL_NAME = Messages.get("General.button");

	/**
	 * These are the type names setActionList accepts, compared without regard to case.
	 */
	private static final String LIST_PRESSED = "pressed";
	private static final String LIST_EVENT = "event";
	private static final String LIST_HOLD = "hold";

	private final ActionsTableView primaryActions;
	private final ActionsTableView secondaryActions;
	private final ActionsTableView holdActions;

	public StandardControl(TouchButtonEditorFrame frame) {
		super(frame);
		this.primaryActions = addList("TouchButtons.on_pressed", ActionAddMode.FOR_BUTTON_PRESSED);
		this.secondaryActions = addList("TouchButtons.on_event", ActionAddMode.FOR_BUTTON_EVENT);
		this.holdActions = addList("TouchButtons.on_hold", ActionAddMode.FOR_BUTTON_HOLD);
	}

	@Override
	protected DragDropPane createPreview() {
		return new ButtonPreview();
	}

	@Override
	protected void loadActions(ButtonConfig config) {
		// The tables get copies of the config lists, and a missing hold action gives an empty hold
		// table.
		this.primaryActions.setActions(new ArrayList<>(config.getPrimaryActions()));
		this.secondaryActions.setActions(new ArrayList<>(config.getSecondaryActions()));
		ArrayList<Action> hold = new ArrayList<>();
		if (config.getHoldAction() != null) {
			hold.add(config.getHoldAction());
		}
		this.holdActions.setActions(hold);
	}

	@Override
	protected void storeActions(ButtonConfig config) {
		config.getPrimaryActions().clear();
		config.getPrimaryActions().addAll(this.primaryActions.getActions());
		config.getSecondaryActions().clear();
		config.getSecondaryActions().addAll(this.secondaryActions.getActions());
		// Only the first hold entry is stored, and an empty hold table sets the hold action to
		// null.
		config.setHoldAction(this.holdActions.getActions().isEmpty() ? null : this.holdActions.getActions().get(0));
	}

	@Override
	protected void addActionInfo(ActionInfo info) {
		// Clearing first makes a new pick replace the existing hold action instead of adding a
		// second one.
		if (hasActionTarget()) {
			this.holdActions.getActions().clear();
		}
		getActiveActions().addAction(info);
	}

	/**
	 * Returns true when the active tab is the hold tab.
	 */
	public final boolean hasActionTarget() {
		return getActiveActions() == this.holdActions;
	}

	/**
	 * Actions that cannot be held are refused with an alert. Otherwise the hold table is replaced
	 * by this one action and reloaded.
	 */
	public final void addAction(Action action) {
		if (!action.canHold()) {
			AlertHelper.showAlert(Messages.get("TouchButtonStage.msg_action_cannot_be_held"));
			return;
		}
		ArrayList<Action> hold = new ArrayList<>();
		hold.add(action);
		this.holdActions.setActions(hold);
		this.holdActions.reloadItems();
	}

	public final void setActionList(String type, ArrayList<AlertHelper> keys) {
		LowLevelKeyPressAction action = new LowLevelKeyPressAction();
		action.setActions(keys);
		if (LIST_HOLD.equalsIgnoreCase(type)) {
			addAction(action);
		} else if (LIST_EVENT.equalsIgnoreCase(type)) {
			this.secondaryActions.insertAction(action, -1);
		} else if (LIST_PRESSED.equalsIgnoreCase(type)) {
			this.primaryActions.insertAction(action, -1);
		} else {
			// Any other type, null included, inserts into the active tab's table.
			getActiveActions().insertAction(action, -1);
		}
	}

	public final void copySelected() {
		copySelection();
	}

	public final ActionsTableView getPrimaryActions() {
		return this.primaryActions;
	}

	public final ActionsTableView getSecondaryActions() {
		return this.secondaryActions;
	}
}
