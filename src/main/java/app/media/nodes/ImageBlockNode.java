/*
 * Action subclass that adds no fields or behavior, inheriting everything from Action.
 */
package app.media.nodes;

import app.core.actions.Action;

public final class ImageBlockNode extends Action {
}
