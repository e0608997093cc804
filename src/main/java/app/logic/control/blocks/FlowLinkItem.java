/*
 * An action that points at a saved flow by the integer in its "kFlowId" property. getDetails shows
 * that flow's name, and buildPane offers every flow, folder by folder, in a combo box.
 */
package app.logic.control.blocks;

import app.core.actions.Action;
import app.core.dialogs2.SettingRow;
import app.core.model.ComboItem;
import app.frames.Messages;
import app.tree.Flow;
import app.tree.FlowRegistry;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/** Runs the actions of a saved flow. */
public final class FlowLinkItem extends Action {

	public static String actionType = "LOGIC_RUN_FLOW";

	public FlowLinkItem() {
		setProperty("kActionType", actionType);
		setProperty("kName", Messages.get("Logic.run_flow"));
		setProperty("kColorIndex", 0);
		setProperty("kIsEdit", false);
	}

	public int getFlowId() {
		Object id = getProperty("kFlowId");
		// -1 stands for no flow chosen or a stored value that is not an Integer.
		return id instanceof Integer ? (Integer) id : -1;
	}

	@Override
	public String getDetails() {
		Flow flow = FlowRegistry.getInstance().getFlow(getFlowId());
		// Shows an empty string when the registry has no flow for the id.
		return flow != null ? flow.getName() : "";
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int topRadius, int bottomRadius) {
		ArrayList<ComboItem> flows = new ArrayList<>();
		for (String folder : FlowRegistry.getInstance().getFolders()) {
			for (Flow flow : FlowRegistry.getInstance().getFlows(folder)) {
				flows.add(new ComboItem(flow.getId(), flow.getName()));
			}
		}
		SettingRow row = new SettingRow(this);
		row.addPrimaryLabel(1, Messages.get("Logic.label_run_flow"));
		// The preselected item is the one matching the current id, and choosing an item stores its
		// id in "kFlowId".
		row.addComboBox(3, ComboItem.findById(getFlowId(), flows), flows, value -> setProperty("kFlowId", ((ComboItem) value).getId()));
		return row;
	}
}
