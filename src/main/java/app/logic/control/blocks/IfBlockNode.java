package app.logic.control.blocks;

import app.core.actions.Action;

public final class IfBlockNode extends Action {
}
