/*
 * Action subclass adding nothing; all behaviour comes from Action.
 */
package app.builtin.nodes;

import app.core.actions.Action;

public final class ColorBlockNode extends Action {
}
