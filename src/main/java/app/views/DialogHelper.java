/*
 * Shows upgrade alerts on the JavaFX thread and reports whether the upgrade button was chosen. A
 * listener on the shared event bus keeps a flag of whether the connection reports an upgrade as
 * available; while it is set, dialogs with a code other than -1 are skipped and answered as OK.
 */
package app.views;

import app.core.logging.Logger;
import app.core.usb.events.ConnectionStateEvent;
import app.frames.Messages;
import app.state.EventBusHolder;
import app.state.ImageLoader;

import com.google.common.eventbus.Subscribe;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class DialogHelper {
	public static final int OK = 1;
	public static final int CONFIRMED = OK;
	public static final int OK_RESULT = OK;
	public static final int RESULT_OK = OK;
	private static final int CLOSED = 0;
	private static final int PRO_UPGRADE = 1;

	/**
	 * Written during event-bus delivery and read by show on any thread, hence volatile.
	 */
	private static volatile boolean proAvailable = false;

	static {
		// Registers the one instance when the class is first used, so connection events update
		// proAvailable from then on.
		EventBusHolder.getBus().register(new DialogHelper());
	}

	private DialogHelper() {
	}

	@Subscribe
	public void onConnectionState(ConnectionStateEvent evt) {
		proAvailable = Boolean.TRUE.equals(evt.getUpgradeAvailable());
	}

	public static boolean hasFeature(int upgradeId, int feature) {
		// The feature argument is not consulted: the answer is true only for upgradeId 1 while
		// proAvailable is set.
		return upgradeId == PRO_UPGRADE && proAvailable;
	}

	public static int show(int kind, DialogContent content, boolean offerUpgrade, boolean cancelable) {
		if (content.code != -1 && hasFeature(PRO_UPGRADE, content.code)) {
			return OK;
		}
		// Off the JavaFX thread the same call is queued there and the caller blocks on its result;
		// an interruption or failure is logged and CLOSED is returned.
		if (!Platform.isFxApplicationThread()) {
			FutureTask<Integer> task = new FutureTask<>(() -> show(kind, content, offerUpgrade, cancelable));
			Platform.runLater(task);
			try {
				return task.get();
			} catch (InterruptedException | ExecutionException e) {
				Logger.getInstance().logError("Dialogs", "Could not show the dialog: " + e.getMessage());
				return CLOSED;
			}
		}
		ButtonType upgrade = new ButtonType(Messages.get("ProUpgrade.button_upgrade"), ButtonData.OK_DONE);
		Alert alert = new Alert(AlertType.INFORMATION, content.message);
		alert.getButtonTypes().clear();
		if (offerUpgrade) {
			alert.getButtonTypes().add(upgrade);
		}
		// The dismiss button reads close when no upgrade is offered and cancel when it is; a
		// non-cancelable upgrade dialog has only the upgrade button.
		if (!offerUpgrade || cancelable) {
			alert.getButtonTypes().add(new ButtonType(Messages.get(offerUpgrade ? "General_cancel" : "General.close"), ButtonData.CANCEL_CLOSE));
		}
		alert.getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.setHeaderText(content.title);
		((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(ImageLoader.getInstance().load("androidicon.png"));
		// Kind 3 shows without waiting, so its answer is always CLOSED.
		if (kind == 3) {
			alert.show();
			return CLOSED;
		}
		// Any way of closing other than the upgrade button yields CLOSED.
		return alert.showAndWait().filter(result -> result == upgrade).isPresent() ? OK : CLOSED;
	}

	public static int showDialog(int kind, DialogContent content, boolean offerUpgrade, boolean cancelable) {
		return show(kind, content, offerUpgrade, cancelable);
	}
}
