/*
 * Builds one card in the asset gallery: a thumbnail, then the title, author and description, then
 * an action column with a main button, an optional support button and the download count. The
 * thumbnail comes from a local cache folder when the file exists there. Otherwise it is streamed
 * from the server while a separate thread saves a copy to that folder, so later cards can find it
 * locally. Entries of type 3 get a details link and a support button. Other types ask for
 * confirmation and then open an AssetDownloadDialog.
 */
package app.assets;

import app.core.dialogs.AlertHelper;
import app.core.dialogs2.AppPaths;
import app.core.logging.Logger;
import app.frames.Messages;
import app.state.DesktopUtils;
import app.state.Downloader;
import app.state.ImageLoader;
import app.state.Notification;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;

public final class AssetItemView extends StackPane {
	/**
	 * Kept as a field so clear2 can release the image when the list is emptied.
	 */
	private ImageView imageView = null;

	public AssetItemView(final AssetEntry entry) {
		final HBox mainPane = new HBox();
		// The margin is set on this card, so it applies when the card is placed in the parent VBox
		// list.
		VBox.setMargin(this, new Insets(10, 10, 10, 10));
		mainPane.setStyle("-fx-background-color: #444444;" + "-fx-padding: 16px 16px 16px 16px;"
				+ "-fx-background-radius: 10px;");

		imageView = new ImageView();
		imageView.setFitWidth(200);
		imageView.setCache(false);
		imageView.setStyle("-fx-background-radius: 10px;");

		// Records whether the cache or server path set an image. When it is still false, the
		// entry's plain image URL is tried instead.
		boolean loadedImage = false;

		if (entry.getImageSource() != null && !entry.getImageSource().isBlank()) {
			final File file = new File(AppPaths.getAssetImagesPath() + File.separator + entry.getImageFileName());
			if (file.exists()) {
				// A requested width of 200 with height 0 and preserveRatio true scales the height
				// to match. The last flag loads the image in the background.
				final Image image = new Image(file.toURI().toString(), 200, 0, true, true, true);
				imageView.setImage(image);
				loadedImage = true;
			} else {
				// Load the image from the server

				final String imageUrl = AssetEntry.getBaseUrl() + "/showImage.php?path="+entry.getImageFileName();

				// The server image is loaded in the background and is shown while the cache copy
				// is written. A load error is only printed to stderr.
				final Image image = new Image(imageUrl, 200, 0, true, true, true);
				image.errorProperty().addListener((o) -> {
					System.err.println("Error Loading Image " + image.getUrl());
					image.getException().printStackTrace();
				});
				imageView.setImage(image);
				loadedImage = true;

				// start a thread here to download the file and save it in a local directory
				final Thread thread = new Thread(() -> {
					try {
						new File(AppPaths.getAssetImagesPath()).mkdirs();
						final BufferedImage image_ = ImageIO.read(new URL(imageUrl));
						// Any dot is stripped from the extension so ImageIO gets a bare format
						// name, for example "png" for a file ending in ".png".
						ImageIO.write(image_, Downloader.getFileExtension(entry.getImageFileName()).replace(".", ""),
								new File(AppPaths.getAssetImagesPath() + File.separator + entry.getImageFileName()));
					} catch (final Exception e1) {
						Logger.getInstance().error("Asset Gallery", "Could not save asset image file: " + e1.getMessage());
					}
				});
				thread.start();
			}
		}
		// This fallback only runs when the entry has no image source at all.
		if (loadedImage == false) {
			if (entry.getImageUrl() != null && !entry.getImageUrl().isBlank()) {
				final Image image = new Image(entry.getImageUrl(), 200, 0, true, true, true);
				imageView.setImage(image);
			}
		}
		mainPane.getChildren().add(imageView);

		final VBox infoPanel = new VBox();
		final Label titleLabel = new Label(entry.getTitle());
		titleLabel.setStyle("-fx-text-fill: #82abff;" + "-fx-font-size: 18px;");
		VBox.setMargin(titleLabel, new Insets(0, 0, 0, 10));

		// Turns the HTML entity "&amp;" in author names into a plain ampersand.
		final Label authorLabel = new Label("by " + entry.getAuthor().replace("&amp;", "&"));
		authorLabel.setStyle("-fx-text-fill: white;" + "-fx-font-size: 10px;");
		VBox.setMargin(authorLabel, new Insets(0, 0, 0, 10));
		final Label descriptionLabel = new Label(entry.getDescription());
		descriptionLabel.setStyle("-fx-text-fill: white;");
		descriptionLabel.setWrapText(true);
		VBox.setMargin(descriptionLabel, new Insets(10, 10, 10, 10));
		Notification.setControlWidth(descriptionLabel, 300);
		infoPanel.getChildren().addAll(titleLabel, authorLabel, descriptionLabel);
		mainPane.getChildren().add(infoPanel);

		final VBox actionPanel=new VBox();
		String installBtnTxt = Messages.get("AssetItemView.label_install");
		// For type 3 the main button opens a details page in the browser instead of installing.
		if(entry.getType()==3) {
			installBtnTxt = Messages.get("General.more_info");
		}

		final Button installButton = new Button(installBtnTxt);
		installButton.setStyle("-fx-pref-height: 36px;" + "-fx-background-color: #4682b4;"
				+ "-fx-background-radius: 6;" + "-fx-text-fill: #ffffff;");
		installButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				// Other types must be confirmed before the download dialog opens. The asset id is
				// passed as a string built from the numeric id.
				if(entry.getType()==3) {
					DesktopUtils.openUrl("https://www.vendor.example/assetsdb/assets-details.php?id="+assetEntry.getId()+"&name="+assetEntry.getTitle()+"&type=plugin");
				}else {
					final boolean result = AlertHelper.showConfirm(Messages.get("AssetItemView.sure_to_download_this_asset"));
					if (result) {
						openDownloadDialog(assetEntry.getDownloadUrl(), assetEntry.getTitle(), assetEntry.getSize(),
								""+assetEntry.getId());
					}
				}
			}

			// This field is set from entry when the handler is constructed, so each button keeps
			// the entry of its own card.
			private AssetEntry assetEntry=entry;
		});
		Notification.setControlWidth(installButton, 150);
		actionPanel.getChildren().add(installButton);

		if(entry.getType()==3) {
			final Button supportButton = new Button(Messages.get("General.get_support"));
			supportButton.setStyle("-fx-pref-height: 36px;" + "-fx-background-color: #4682b4;"
					+ "-fx-background-radius: 6;" + "-fx-text-fill: #ffffff;");
			supportButton.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(final ActionEvent event) {
					// A blank or missing support URL shows a generic message. A value starting
					// with '#' is inserted into the alert text instead of being opened. Anything
					// else is opened in the browser.
					if(assetEntry.getSupportUrl()!=null && !assetEntry.getSupportUrl().isBlank()) {
						if(
							assetEntry.getSupportUrl().trim().startsWith("#")
						) {
							AlertHelper.showAlert(Messages.get("Marketplace.msg_support_on_our_discord_server",assetEntry.getSupportUrl().trim()));
						}else {
							DesktopUtils.openUrl(assetEntry.getSupportUrl());
						}
					}else {
						AlertHelper.showAlert(Messages.get("Marketplace.msg_unknown_support_on_our_discord_server"));
					}
				}

				private AssetEntry assetEntry=entry;
			});
			Notification.setControlWidth(supportButton, 150);
			actionPanel.getChildren().add(supportButton);
			VBox.setMargin(supportButton, new Insets(10, 0, 0, 0));
		}
		final Label downloadLabel = new Label("Downloads: " + entry.getDownloadCount());
		downloadLabel.setStyle("-fx-text-fill: white;" + "-fx-font-size: 16px;");
		VBox.setMargin(downloadLabel, new Insets(10, 0, 0, 10));
		actionPanel.getChildren().add(downloadLabel);

		mainPane.getChildren().add(actionPanel);

		// The card is fixed at 714 pixels wide, which holds the 200 pixel image, the 300 pixel
		// description and the 150 pixel buttons, plus padding.
		Notification.setPaneWidth(mainPane, 714);
		getChildren().add(mainPane);
	}

	/**
	 * The dialog's constructor has already started the download, so show() only makes its progress
	 * visible.
	 */
	protected static void openDownloadDialog(String downloadUrl, String assetName, long size, String assetId) {
		final AssetDownloadDialog dialog = new AssetDownloadDialog(downloadUrl, assetName, size, assetId);
		dialog.show();
	}

	/**
	 * Drops the image reference and all child nodes. AssetsTabPanel calls this for each card
	 * before it clears its list.
	 */
	public final void clear2() {
		imageView.setImage(ImageLoader.getInstance().getDefaultImage());
		imageView.setImage(null);
		getChildren().clear();
	}

}
