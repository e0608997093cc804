/*
 * Action subclass with no members; everything is inherited from Action.
 */
package app.blocks.loop.nodes;

import app.core.actions.Action;

public final class WhileLoopNode extends Action {
}
