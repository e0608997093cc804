package app.integrations.photoshop.actions;

import app.core.actions.Action;

public final class PsLayerLocked extends Action {
}
