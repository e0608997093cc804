/*
 * Fixed 232-pixel side panel holding a themed title, a wrapped white description and a hidden USB
 * warning, all looked up by message key. The no-argument constructor uses the controls keys, and
 * subclasses pass their own title and text keys. Only the warning changes after construction,
 * through setUsbAlertVisible.
 */
package app.gui.pages;

import app.base.BasePane;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.state.Notification;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class ControlsPane extends BasePane {

	private final Label usbAlert;

	public ControlsPane() {
		this("MainStage.sub_title_controls_info", "ControlsPane.explain_text");
	}

	protected ControlsPane(String titleKey, String textKey) {
		final VBox content = new VBox();
		content.getStyleClass().add("panel");
		// The inner panel and the outer pane both take the current theme style, applied once when
		// the panel is built.
		content.setStyle(ThemeManager.getInstance().getStyle());

		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());
		setPrefWidth(232);
		setMaxWidth(232);
		// Setting preferred, minimum and maximum width to 232 stops the parent layout from
		// resizing the panel horizontally.
		setMinWidth(232);

		final Label titleLabel = new Label(Messages.get(titleKey));
		titleLabel.getStyleClass().add("panelSubTitle");
		titleLabel.setStyle(ThemeManager.getInstance().getStyle());
		content.getChildren().add(titleLabel);

		final Label description = new Label(Messages.get(textKey));
		description.setStyle("-fx-text-fill: white;");
		// Text is held at 180 pixels and wraps, which fits inside the 232-pixel panel after
		// padding and margins.
		Notification.setControlWidth(description, 180);
		description.setWrapText(true);
		content.getChildren().add(description);
		VBox.setMargin(description, new Insets(10, 10, 20, 10));

		usbAlert = new Label(Messages.get("MainStage.usb_alert"));
		usbAlert.setStyle("-fx-text-fill: #ffb74d;");
		Notification.setControlWidth(usbAlert, 180);
		usbAlert.setWrapText(true);
		// Binding managed to visible makes the hidden warning take no layout space, so no gap is
		// left below the description.
		usbAlert.managedProperty().bind(usbAlert.visibleProperty());
		usbAlert.setVisible(false);
		content.getChildren().add(usbAlert);
		VBox.setMargin(usbAlert, new Insets(0, 10, 20, 10));

		getChildren().add(content);
		setPadding(new Insets(16, 16, 16, 16));
	}

	@Override
	public final void setUsbAlertVisible(boolean visible) {
		usbAlert.setVisible(visible);
	}

	@Override
	public final void dispose() {
		getChildren().clear();
		super.dispose();
	}
}
