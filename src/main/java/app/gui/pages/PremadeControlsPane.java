/*
 * Side panel that lists premade controls in a tree, from which leaf entries can be dragged out as
 * copies. refresh rebuilds the hidden root's children from PremadeControls for empty buttons,
 * buttons and sliders, in that order. reloadIcons schedules that rebuild on the JavaFX thread. The
 * panel also holds a USB warning that takes no space while hidden.
 */
package app.gui.pages;

import app.base.BasePane;
import app.core.pages.ControlType;
import app.core.pages.PageNode;
import app.core.pages.PremadeControls;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.state.Notification;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public final class PremadeControlsPane extends BasePane {

	/**
	 * The root is an empty item that is never shown; only its children appear as top-level
	 * entries.
	 */
	private final TreeView<PageNode> tree = new TreeView<>(new TreeItem<>());
	private final Label usbAlert;

	public PremadeControlsPane() {
		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());
		setPrefWidth(232);
		setMaxWidth(232);
		setMinWidth(232);

		final Label titleLabel = new Label(Messages.get("PremadeControls.title_premade_controls"));
		titleLabel.getStyleClass().add("panelSubTitle");
		titleLabel.setStyle(ThemeManager.getInstance().getStyle());
		getChildren().add(titleLabel);

		usbAlert = new Label(Messages.get("MainStage.usb_alert"));
		usbAlert.setStyle("-fx-text-fill: #ffb74d;");
		Notification.setControlWidth(usbAlert, 180);
		usbAlert.setWrapText(true);
		usbAlert.managedProperty().bind(usbAlert.visibleProperty());
		usbAlert.setVisible(false);
		getChildren().add(usbAlert);
		// The warning is placed between the title and the tree, and appears only when
		// setUsbAlertVisible(true) is called.
		VBox.setMargin(usbAlert, new Insets(10, 10, 0, 10));

		tree.setShowRoot(false);
		tree.getStyleClass().add("ColorizedTreeView");
		tree.setCellFactory(view -> new TreeCell<PageNode>() {
			{
				setOnDragDetected(e -> {
					// Only non-empty leaf cells start a drag, so category nodes cannot be dragged,
					// and the event is consumed only when a drag actually starts.
					if (getItem() != null && getTreeItem().isLeaf()) {
						Dragboard board = startDragAndDrop(TransferMode.COPY);
						ClipboardContent content = new ClipboardContent();
						// The drop target receives only the node's id as text; an id of 42 is sent
						// as the string "42".
						content.putString(String.valueOf(getItem().getId()));
						board.setContent(content);
						e.consume();
					}
				});
			}

			@Override
			protected void updateItem(PageNode node, boolean empty) {
				super.updateItem(node, empty);
				// Cells are reused, so empty or null items must clear both the text and the icon,
				// or a recycled cell would show stale content.
				setText(empty || node == null ? null : node.getTitle());
				setGraphic(empty || node == null ? null : node.createIcon());
			}
		});
		getChildren().add(tree);
		VBox.setVgrow(tree, Priority.ALWAYS);
		VBox.setMargin(tree, new Insets(10, 0, 0, 0));
		setPadding(new Insets(16, 16, 16, 16));
		refresh();
	}

	@Override
	public final void refresh() {
		TreeItem<PageNode> root = tree.getRoot();
		// Clearing first stops repeated refreshes from duplicating entries.
		root.getChildren().clear();
		// The array fixes the on-screen order of the three groups.
		for (ControlType type : new ControlType[] {ControlType.EMPTY_BUTTON, ControlType.BUTTONS, ControlType.SLIDERS}) {
			root.getChildren().addAll(PremadeControls.getInstance().getTreeItems(type, ""));
		}
	}

	public final void reloadIcons() {
		// Deferred with runLater so callers on any thread can trigger it while the tree itself is
		// changed only on the JavaFX application thread.
		Platform.runLater(this::refresh);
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
