/*
 * Shows a TooltipContent's title, body and documentation link in an undecorated window near a
 * given screen point. Each of the three rows is added to the BorderPane only when its string is
 * non-null and non-blank. The stage's size limits are bound to that pane, so the window follows
 * the content. Hover handlers drive the hide timer of the content object passed in: the timer is
 * stopped while the pointer is over the popup, and reset and restarted when the pointer leaves.
 */
package app.core.editor;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import app.core.controls.TooltipContent;
import app.state.DesktopUtils;

public final class MessagePopup extends Stage {
	private TooltipContent content;
	private Label titleLabel;
	private Label bodyLabel;
	private Hyperlink docLink;
	private static double defaultHeight = 50d;

	public MessagePopup(TooltipContent content, double x, double y) {
		this(content, x, y, MessagePopup.defaultHeight);
	}

	public MessagePopup(TooltipContent content, double x, double y, double startHeight) {
		super();
		// A separate TooltipContent that receives the same title, body and link below; timer calls
		// go to the passed-in object, not to this one.
		this.content = new TooltipContent();

		this.titleLabel = new Label();
		this.bodyLabel = new Label();
		this.docLink = new Hyperlink();

		this.initStyle(StageStyle.UNDECORATED);
		StackPane root = new StackPane();

		app.state.Notification.applyStylesheets(root, this);
		titleLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-size: 14px;");
		titleLabel.setPadding(new Insets(8, 10, 0, 10));
		titleLabel.setWrapText(true);
		// Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the wrapped title is never squeezed
		// below its preferred width.
		titleLabel.setMinWidth(Double.NEGATIVE_INFINITY);

		bodyLabel.setStyle("-fx-text-fill: #ffffff; ");
		bodyLabel.setPadding(new Insets(8, 10, 8, 10));
		bodyLabel.setWrapText(true);
		// The body wraps within 200 to 500 px and prefers the full 500, which matches the pane's
		// maximum width.
		bodyLabel.setMinWidth(200d);
		bodyLabel.setMaxWidth(500d);
		bodyLabel.setPrefWidth(500d);
		// The minimum height follows the preferred height, so wrapped body lines are not cut off.
		bodyLabel.setMinHeight(Double.NEGATIVE_INFINITY);

		docLink.setStyle("-fx-text-fill: #aaaaaa;");
		docLink.setPadding(new Insets(16, 10, 8, 10));

		BorderPane rt = new BorderPane();
		rt.setMaxWidth(500d);

		if (content.getTitle() != null && !content.getTitle().isBlank()) {
			rt.setTop(titleLabel);
		}

		String title = content.getTitle();

		this.content.setTitle(title);
		titleLabel.setText(title);

		if (content.getBody() != null && !content.getBody().isBlank()) {
			rt.setCenter(bodyLabel);
		}

		String body = content.getBody();

		this.content.setBody(body);
		bodyLabel.setText(body);

		if (content.getLink() != null && !content.getLink().isBlank()) {
			rt.setBottom(docLink);
		}

		String link = content.getLink();

		this.content.setLink(link);
		// The label is fixed text. The link string captured below is used only when the hyperlink
		// is clicked.
		docLink.setText("Link to documentation");
		docLink.setOnAction((ev) -> {
			DesktopUtils.openUrl(link);
		});

		root.getChildren().add(rt);

		Scene scene = new Scene(root, 300d, Double.NEGATIVE_INFINITY);
		scene.setFill(Color.valueOf("#1e1e1e"));

		this.setScene(scene);

		// Binding min and max to the pane's size keeps the window exactly as large as its laid-out
		// content.
		this.minWidthProperty().bind(rt.widthProperty());
		this.maxWidthProperty().bind(rt.widthProperty());
		this.minHeightProperty().bind(rt.heightProperty());
		this.maxHeightProperty().bind(rt.heightProperty());

		// The timer starts stopped here and runs only after the pointer has left the popup.
		content.stopHideTimer();

		rt.setOnMouseEntered((ev) -> {
			content.stopHideTimer();
		});
		rt.setOnMouseExited((ev) -> {
			content.resetHideTimer();
			content.startHideTimer();
		});

		// Places the window's corner 20px up and left of the given point, e.g. (400, 300) becomes
		// (380, 280), so the point falls inside the popup.
		this.setX(x - 20d);
		this.setY(y - 20d);
		// sizeToScene is deferred to a later FX event-loop pass, when the labels have their
		// laid-out sizes.
		javafx.application.Platform.runLater(() -> {
			this.sizeToScene();
			System.err.println("ROOT size: " + rt.getWidth() + " x " + rt.getHeight() + " | start height: "
					+ startHeight);
		});
	}

}
