/*
 * Action that gets a fresh random UUID string as its kLoopId property when constructed, so every
 * new instance carries a distinct loop id.
 */
package app.logic.loops.nodes;

import app.core.actions.Action;

import java.util.UUID;

public final class LoopStartNode extends Action {

	public LoopStartNode() {
		setProperty("kLoopId", UUID.randomUUID().toString());
	}

	public String getLoopId() {
		return (String) getProperty("kLoopId");
	}
}
