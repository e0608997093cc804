package app.logic.control.blocks;

import app.core.mode.ActionAddMode;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/** The IF of an IF / ELSE block: the rows up to the ELSE run when the condition holds, the rows after it otherwise. */
public final class IfBlockNode extends IfConditionNode {

	public static String actionType = "LOGIC_IF_ELSE";

	public IfBlockNode() {
		// Runs after the parent constructor, so it replaces the LOGIC_IF type set there.
		setProperty("kActionType", actionType);
	}

	/** The condition as one row of a box, its title first. */
	@Override
	public ArrayList<Node> createNodes(ActionAddMode mode) {
		HBox condition = new HBox();
		// Puts the parent's nodes, title first, into one HBox inside a VBox, so the condition lays
		// out as a single row.
		condition.getChildren().addAll(super.createNodes(mode));
		ArrayList<Node> nodes = new ArrayList<>();
		nodes.add(new VBox(condition));
		return nodes;
	}
}
