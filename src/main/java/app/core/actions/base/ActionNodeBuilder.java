/*
 * Fluent builder for a JavaFX card that shows an action. Title and details labels are stacked in a
 * VBox. Background and border rules are appended to an inline style string, which build applies.
 */
package app.core.actions.base;

import app.core.actions.Action;
import app.state.ColorUtil;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public final class ActionNodeBuilder {

	private final Action action;
	private final VBox box = new VBox(2);
	private String style = "-fx-padding: 4 10 4 10;";

	public ActionNodeBuilder(Action action) {
		this.action = action;
	}

	public ActionNodeBuilder addTitle() {
		Label title = new Label(action.getDisplayName());
		title.setStyle("-fx-font-weight: bold;-fx-text-fill: #ffffff;");
		box.getChildren().add(title);
		return this;
	}

	public ActionNodeBuilder addDetails() {
		Label details = new Label(action.getDetails());
		details.setStyle("-fx-text-fill: #ffffff;");
		details.setWrapText(true);
		box.getChildren().add(details);
		return this;
	}

	public ActionNodeBuilder withBackground() {
		style += "-fx-background-color: " + ColorUtil.toHex(action.getBackgroundColor()) + ";-fx-background-radius: 10;";
		return this;
	}

	public ActionNodeBuilder withBorder() {
		style += "-fx-border-color: " + ColorUtil.toHex(action.getTextColor()) + ";-fx-border-radius: 10;";
		return this;
	}

	public Node build() {
		// With neither a title nor details added, the description is shown, so the card is never
		// empty.
		if (box.getChildren().isEmpty()) {
			Label description = new Label(action.getDescription());
			description.setStyle("-fx-text-fill: #ffffff;");
			box.getChildren().add(description);
		}
		// The style is applied only here, so later with... calls take effect only if build runs
		// again.
		box.setStyle(style);
		return box;
	}
}
