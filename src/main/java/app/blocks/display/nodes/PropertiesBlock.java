/*
 * Action subclass adding nothing; properties and views come from Action.
 */
package app.blocks.display.nodes;

import app.core.actions.Action;

public final class PropertiesBlock extends Action {
}
