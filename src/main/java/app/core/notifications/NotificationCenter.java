package app.core.notifications;

import app.core.logging.Logger;
import app.state.EventBusHolder;
import app.state.Notification;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import javafx.application.Platform;
import javafx.scene.control.Button;

/**
 * Lazily created singleton. The notification list is guarded by this object's monitor.
 */
public final class NotificationCenter {
	private static NotificationCenter instance;

	private final ArrayList<Notification> notifications = new ArrayList<>();
	private Button button;

	private NotificationCenter() {
	}

	public static synchronized NotificationCenter getInstance() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}

	public void add(Notification notification) {
		// The date and action ids are set before locking; the notification object itself is not
		// guarded.
		if (notification.getDateCreated() == null) {
			notification.setDateCreated(new Date());
		}
		for (NotificationAction action : notification.getActions()) {
			action.setNotificationId(notification.getId());
		}
		synchronized (this) {
			// A notification with the same id replaces the old one, so re-adding never duplicates.
			notifications.removeIf(n -> Objects.equals(n.getId(), notification.getId()));
			notifications.add(notification);
		}
		Logger.getInstance().log("Notifications", "New notification " + notification.getId() + ": " + notification.getTitle());
		// The refresh runs outside the lock; getCount takes it again.
		refreshButton();
	}

	public void addNotification(Notification notification) {
		add(notification);
	}

	public void remove(Notification notification) {
		synchronized (this) {
			notifications.remove(notification);
		}
		refreshButton();
	}

	public synchronized ArrayList<Notification> getNotifications() {
		// Returns a sorted copy, so callers iterate without holding the lock.
		ArrayList<Notification> sorted = new ArrayList<>(notifications);
		sorted.sort(Notification::compareByPriority);
		return sorted;
	}

	public synchronized int getCount() {
		int count = 0;
		for (Notification notification : notifications) {
			if (notification.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public void markAllRead() {
		synchronized (this) {
			for (Notification notification : notifications) {
				notification.setRead(true);
			}
		}
		refreshButton();
	}

	public void perform(Notification notification, NotificationAction action) {
		Logger.getInstance().log("Notifications", "Action " + action.getId() + " of notification " + notification.getId());
		// Posted before any dismissal, so listeners still find the notification in the list.
		EventBusHolder.getBus().post(action);
		if (action.isDismiss()) {
			remove(notification);
		}
	}

	public void setButton(Button button) {
		this.button = button;
		refreshButton();
	}

	private void refreshButton() {
		// Read once so the queued update targets the same button even if setButton runs meanwhile.
		Button target = button;
		if (target == null) {
			return;
		}
		String text = String.valueOf(getCount());
		if (Platform.isFxApplicationThread()) {
			target.setText(text);
		} else {
			// Off the FX thread the update is queued; the text is computed now.
			Platform.runLater(() -> target.setText(text));
		}
	}
}
