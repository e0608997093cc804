/*
 * Action subclass adding nothing; all behaviour comes from the Action base.
 */
package app.blocks.condition.nodes;

import app.core.actions.Action;

public final class ActionBlockNode extends Action {
}
