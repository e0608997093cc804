package app.integrations.photoshop.actions;

import app.core.actions.Action;

public final class PsLayerVisibility extends Action {
}
