/*
 * Themed page with a flow-templates title above a tree pane that grows to fill the remaining
 * height.
 */
package app.gui.flows;

import app.base.BasePane;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.tree.TreePane;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public final class FlowTemplatesPane extends BasePane {

	public FlowTemplatesPane() {
		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());

		final Label titleLabel = new Label(Messages.get("MainStage.title_flow_templates"));
		titleLabel.getStyleClass().add("MainScreenTitleText");
		getChildren().add(titleLabel);
		final TreePane tree = new TreePane();
		VBox.setVgrow(tree, Priority.ALWAYS);
		getChildren().add(tree);
		setPadding(new Insets(26, 20, 20, 20));
	}

	@Override
	public final void dispose() {
		// Children are removed before the base pane's own cleanup runs.
		getChildren().clear();
		super.dispose();
	}
}
