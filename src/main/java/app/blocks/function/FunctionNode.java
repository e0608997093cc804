/*
 * Action subclass with no members; all behaviour comes from Action.
 */
package app.blocks.function;

import app.core.actions.Action;

public final class FunctionNode extends Action {
}
