/*
 * Action subtype adding no members; all of its behavior comes from Action.
 */
package app.touchobject.frame;

import app.core.actions.Action;

public final class ScriptAction extends Action {
}
