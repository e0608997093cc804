/*
 * Action subclass adding nothing; it inherits all behaviour from Action.
 */
package app.blocks.function;

import app.core.actions.Action;

public final class ReturnNode extends Action {
}
