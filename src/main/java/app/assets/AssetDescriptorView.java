/*
 * Card for one installed icon pack. It shows a preview of up to twelve icons, the name, the author
 * when present, the description, the icon count and a remove button. Removing asks for
 * confirmation, deletes the pack's folder and then runs onRemoved so the owner can reload its
 * list. A failed deletion is logged, and onRemoved still runs.
 */
package app.assets;

import app.core.assets.AssetDescriptor;
import app.core.dialogs.AlertHelper;
import app.core.logging.Logger;
import app.frames.Messages;
import app.state.Notification;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.io.FileUtils;

public final class AssetDescriptorView extends StackPane {

	public AssetDescriptorView(final AssetDescriptor descriptor, final Runnable onRemoved) {
		final HBox mainPane = new HBox();
		// The margin is set on this view as a VBox constraint, so it applies only when the parent
		// is a VBox.
		VBox.setMargin(this, new Insets(10, 10, 10, 10));
		mainPane.setStyle("-fx-background-color: #444444;" + "-fx-padding: 16px 16px 16px 16px;"
				+ "-fx-background-radius: 10px;");

		final List<File> icons = descriptor.getIcons();
		final FlowPane preview = new FlowPane(4, 4);
		// A 200-pixel wrap with 44-pixel icons and a gap of 4 fits four per row (4×44+3×4=188,
		// while five would need 236), so twelve icons fill three rows.
		preview.setPrefWrapLength(200);
		preview.setMinWidth(200);
		preview.setMaxWidth(200);
		// Math.min keeps subList in range for packs with fewer than twelve icons; zero icons leave
		// the preview empty.
		for (final File icon : icons.subList(0, Math.min(12, icons.size()))) {
			// Each icon is scaled to fit 44×44 with its ratio kept, smoothed, and loaded in the
			// background, so the card appears before the images finish loading.
			preview.getChildren().add(new ImageView(new Image(icon.toURI().toString(), 44, 44, true, true, true)));
		}
		mainPane.getChildren().add(preview);

		final VBox infoPanel = new VBox();
		final Label titleLabel = new Label(descriptor.getName());
		titleLabel.setStyle("-fx-text-fill: #82abff;" + "-fx-font-size: 18px;");
		VBox.setMargin(titleLabel, new Insets(0, 0, 0, 10));
		infoPanel.getChildren().add(titleLabel);
		if (!descriptor.getAuthor().isEmpty()) {
			final Label authorLabel = new Label("by " + descriptor.getAuthor());
			authorLabel.setStyle("-fx-text-fill: white;" + "-fx-font-size: 10px;");
			VBox.setMargin(authorLabel, new Insets(0, 0, 0, 10));
			infoPanel.getChildren().add(authorLabel);
		}
		final Label descriptionLabel = new Label(descriptor.getDescription());
		descriptionLabel.setStyle("-fx-text-fill: white;");
		descriptionLabel.setWrapText(true);
		VBox.setMargin(descriptionLabel, new Insets(10, 10, 10, 10));
		Notification.setControlWidth(descriptionLabel, 300);
		// The count covers every icon in the pack, not just the twelve previewed.
		final Label countLabel = new Label(Messages.get("AssetsMarket.label_icon_count", icons.size()));
		countLabel.setStyle("-fx-text-fill: white;");
		VBox.setMargin(countLabel, new Insets(0, 0, 0, 10));
		infoPanel.getChildren().addAll(descriptionLabel, countLabel);
		mainPane.getChildren().add(infoPanel);

		final Button removeButton = new Button(Messages.get("AssetsMarket.button_remove_icon_pack"));
		removeButton.setStyle("-fx-pref-height: 36px;" + "-fx-background-color: #4682b4;"
				+ "-fx-background-radius: 6;" + "-fx-text-fill: #ffffff;");
		removeButton.setOnAction(event -> {
			if (AlertHelper.showConfirm(Messages.get("AssetsMarket.sure_to_remove_icon_pack", descriptor.getName()))) {
				try {
					FileUtils.deleteDirectory(descriptor.getFolder());
					Logger.getInstance().info("Asset Gallery", "Removed icon pack " + descriptor.getFolder().getAbsolutePath());
				} catch (final IOException e) {
					Logger.getInstance().error("Asset Gallery", "Cannot remove icon pack " + descriptor.getFolder().getAbsolutePath() + ": " + e.getMessage());
				}
				// Runs outside the try, so the list is refreshed whether or not the deletion
				// succeeded.
				onRemoved.run();
			}
		});
		Notification.setControlWidth(removeButton, 150);
		mainPane.getChildren().add(removeButton);

		Notification.setPaneWidth(mainPane, 714);
		getChildren().add(mainPane);
	}
}
