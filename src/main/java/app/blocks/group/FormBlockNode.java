/*
 * Action subclass with no members of its own; Action supplies everything.
 */
package app.blocks.group;

import app.core.actions.Action;

public final class FormBlockNode extends Action {
}
