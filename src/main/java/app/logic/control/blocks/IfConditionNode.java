/*
 * Holds an IF condition in three properties: the value text "kV", a comparison code "kC" and the
 * compared text "kT". matches fills both texts through StateManager.replaceVariables and compares
 * them by the chosen code. getDetails renders the three as one line, and createNodes builds the
 * title label and three editing controls, which IfBlockNode reuses.
 */
package app.logic.control.blocks;

import app.core.actions.Action;
import app.core.dialogs2.SettingRow;
import app.core.mode.ActionAddMode;
import app.core.model.ActionContext;
import app.core.model.ComboItem;
import app.frames.Messages;
import app.state.StateManager;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

import javafx.scene.Node;
import javafx.scene.control.Label;

/** IF: the rows up to its ELSE or END IF run only when the text, its values filled in, compares to the other text as chosen. */
public class IfConditionNode extends Action {

	public static String actionType = "LOGIC_IF";
	/**
	 * Codes 0 to 8 pair with these labels, and matches switches on the same codes, so the two must
	 * change together.
	 */
	private static final ArrayList<ComboItem> COMPARE_OPTIONS = new ArrayList<>();

	static {
		COMPARE_OPTIONS.add(new ComboItem(0, Messages.get("LogicEventCustomStateAction.compare_option_equals")));
		COMPARE_OPTIONS.add(new ComboItem(1, Messages.get("LogicEventCustomStateAction.compare_option_not_equals")));
		COMPARE_OPTIONS.add(new ComboItem(2, Messages.get("LogicEventCustomStateAction.compare_option_higher")));
		COMPARE_OPTIONS.add(new ComboItem(3, Messages.get("LogicEventCustomStateAction.compare_option_lower")));
		COMPARE_OPTIONS.add(new ComboItem(4, Messages.get("Compare.contains")));
		COMPARE_OPTIONS.add(new ComboItem(5, Messages.get("Compare.does_not_contain")));
		COMPARE_OPTIONS.add(new ComboItem(6, Messages.get("Compare.begins_with")));
		COMPARE_OPTIONS.add(new ComboItem(7, Messages.get("Compare.ends_with")));
		COMPARE_OPTIONS.add(new ComboItem(8, Messages.get("Compare.matches_regex")));
	}

	public IfConditionNode() {
		setProperty("kActionType", actionType);
		setProperty("kName", "IF");
		setProperty("kColorIndex", 0);
		setProperty("kIsEdit", false);
		setDefault("kV", "");
		setDefault("kC", 0);
		setDefault("kT", "");
	}

	public final boolean matches(ActionContext context) {
		String value = StateManager.replaceVariables((String) getProperty("kV"), context);
		String text = StateManager.replaceVariables((String) getProperty("kT"), context);
		// Code 0 and any unknown code test equality ignoring case; code 1 is its negation.
		switch ((Integer) getProperty("kC")) {
		case 1:
			return !value.equalsIgnoreCase(text);
		case 2:
		case 3:
			try {
				// Higher and lower parse both sides as doubles after trimming: " 10" against "9.5"
				// gives order 1, so higher is true and lower false. A side that is not a number
				// makes either test false.
				int order = Double.compare(Double.parseDouble(value.trim()), Double.parseDouble(text.trim()));
				return (Integer) getProperty("kC") == 2 ? order > 0 : order < 0;
			} catch (NumberFormatException e) {
				return false;
			}
		case 4:
			// The text tests, codes 4 to 7, are case-sensitive, unlike equality.
			return value.contains(text);
		case 5:
			return !value.contains(text);
		case 6:
			return value.startsWith(text);
		case 7:
			return value.endsWith(text);
		case 8:
			try {
				// The pattern must match the whole value, and a malformed pattern counts as no
				// match.
				return value.matches(text);
			} catch (PatternSyntaxException e) {
				return false;
			}
		default:
			return value.equalsIgnoreCase(text);
		}
	}

	@Override
	public String getDetails() {
		return getProperty("kV") + " " + ComboItem.findById((Integer) getProperty("kC"), COMPARE_OPTIONS) + " " + getProperty("kT");
	}

	/** The title the IF header shows in its place, then the value field, the comparison and the text field. */
	@Override
	public ArrayList<Node> createNodes(ActionAddMode mode) {
		SettingRow row = new SettingRow(this);
		// Each control writes its property as it changes, so matches and getDetails see edits at
		// once.
		row.addTextInput(1, (String) getProperty("kV"), value -> setProperty("kV", value));
		row.addComboBox(2, ComboItem.findById((Integer) getProperty("kC"), COMPARE_OPTIONS), COMPARE_OPTIONS,
				value -> setProperty("kC", ((ComboItem) value).getId()));
		row.addTextInput(3, (String) getProperty("kT"), value -> setProperty("kT", value));
		ArrayList<Node> nodes = new ArrayList<>();
		nodes.add(new Label(getTitle()));
		nodes.addAll(row.getChildren());
		return nodes;
	}
}
