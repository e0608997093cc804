/*
 * Declares a final action type with no members beyond those of Action.
 */
package app.event.state;

import app.core.actions.Action;

public final class ConditionAction extends Action {
}
