/*
 * Declares a final action type with no members beyond those of Action.
 */
package app.design.canvas.items.actions;

import app.core.actions.Action;

public final class ImageAction extends Action {
}
