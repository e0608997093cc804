package app.logic.control.blocks;

import app.core.actions.Action;

public final class FlowLinkItem extends Action {

	public int getFlowId() {
		Object id = getProperty("kFlowId");
		return id instanceof Integer ? (Integer) id : -1;
	}
}
