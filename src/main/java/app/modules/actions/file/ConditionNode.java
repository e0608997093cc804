/*
 * Action subclass that adds no fields or behavior, inheriting everything from Action.
 */
package app.modules.actions.file;

import app.core.actions.Action;

public final class ConditionNode extends Action {
}
