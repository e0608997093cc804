package app.gui.events;

import app.base.BasePane;
import app.core.theme.ThemeManager;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.control.Label;

public final class GlobalEventsPane extends BasePane {

	public GlobalEventsPane() {
		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());

		final Label titleLabel = new Label(Messages.get("MainStage.title_global_events"));
		titleLabel.getStyleClass().add("MainScreenTitleText");
		getChildren().add(titleLabel);
		setPadding(new Insets(26, 20, 20, 20));
	}

	@Override
	public final void dispose() {
		getChildren().clear();
		super.dispose();
	}
}
