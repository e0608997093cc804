/*
 * Template for renderers of the actions table. Subclasses build the JavaFX row for an action, the
 * indent guides for a row position and a block-header separator. Callers use the final render
 * methods, each of which forwards its arguments unchanged to the matching abstract hook and
 * returns that hook's HBox. Subclasses can therefore change how boxes are built but not the entry
 * points.
 */
package app.core.usb;

import app.core.actions.Action;
import app.core.actions.ActionsTableView;
import app.core.mode.ActionAddMode;
import app.state.SystemTrayHelper;

import java.util.ArrayList;

import javafx.scene.layout.HBox;

public abstract class ActionCellRenderer {

	public abstract HBox createIndentGuides(ArrayList<SystemTrayHelper> rows, int rowIndex, HBox rowBox, Action previousAction, Action currentAction, Action nextAction);

	public abstract HBox createRow(Action action, String primaryColor, String secondaryColor, ActionsTableView tableView, ActionAddMode addMode);

	public abstract HBox createSeparatorBox(String primaryColor, String secondaryColor, boolean compact);

	/**
	 * Receives the whole row list, the row's index and the actions before, at and after it; a
	 * subclass can use the neighbours when drawing guides.
	 */
	public final HBox renderIndex(ArrayList<SystemTrayHelper> rows, int rowIndex, HBox rowBox, Action previousAction, Action currentAction, Action nextAction) {
		return createIndentGuides(rows, rowIndex, rowBox, previousAction, currentAction, nextAction);
	}

	public final HBox renderAction(Action action, String primaryColor, String secondaryColor, ActionsTableView tableView, ActionAddMode addMode) {
		return createRow(action, primaryColor, secondaryColor, tableView, addMode);
	}

	public final HBox renderBlockHeader(String primaryColor, String secondaryColor, boolean compact) {
		return createSeparatorBox(primaryColor, secondaryColor, compact);
	}
}
