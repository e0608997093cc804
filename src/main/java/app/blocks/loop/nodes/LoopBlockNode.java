/*
 * Action subclass with no members of its own; Action supplies everything.
 */
package app.blocks.loop.nodes;

import app.core.actions.Action;

public final class LoopBlockNode extends Action {
}
