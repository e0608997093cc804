/*
 * Builds a fixed-width side panel with a titled welcome text and a bordered link that opens the
 * online asset database in the system browser. The panel and its content both take the current
 * theme style.
 */
package app.assets;

import app.base.BasePane;
import app.frames.Messages;
import app.state.DesktopUtils;
import app.state.Notification;
import app.core.theme.ThemeManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public final class AssetsInfoPanel extends BasePane {

	public AssetsInfoPanel() {		
		final VBox content = new VBox();
		content.getStyleClass().add("panel");

		content.setStyle(ThemeManager.getInstance().getStyle());

		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());
		// The panel is locked to 232 pixels wide. Inside its 16 pixel padding, the description
		// wraps at 180 pixels.
		setPrefWidth(232);
		setMaxWidth(232);
		setMinWidth(232);
		
		final Label titleLabel = new Label(Messages.get("MainStage.sub_title_assets_info"));
		titleLabel.getStyleClass().add("panelSubTitle");
		titleLabel.setStyle(ThemeManager.getInstance().getStyle());
		content.getChildren().add(titleLabel);
		
		final Label description = new Label(Messages.get("AssetsMarket.welcome_message"));
		description.setStyle("-fx-text-fill: white;");
		Notification.setControlWidth(description, 180);
		description.setWrapText(true);
		content.getChildren().add(description);
		VBox.setMargin(description, new Insets(10,10,20,10));
		
		final Hyperlink open_assetdb_for_resources = new Hyperlink();
		open_assetdb_for_resources.setStyle("\t-fx-text-fill: #ffffff;"
				+ "\t-fx-font-size: 12;"
				+ "\t-fx-padding: 4 10 4 10;"
				+ "-fx-border-color: #5f5f5f;-fx-border-size: 1px;-fx-border-radius: 6px;");
		open_assetdb_for_resources.setText(Messages.get("AssetsMarket.label_button_more_assets_link"));
		// The link hands the page address to DesktopUtils, which opens it outside the application.
		open_assetdb_for_resources.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				DesktopUtils.openUrl("https://www.vendor.example/assetsdb/index.php");
			}
		});
		content.getChildren().add(open_assetdb_for_resources);
		VBox.setMargin(open_assetdb_for_resources, new Insets(0, 0, 20, 10));
		
		getChildren().add(content);
		setPadding( new Insets(16, 16, 16, 16));		
	}

	@Override
	public final void dispose() {
		getChildren().clear();
		super.dispose();
	}
}
