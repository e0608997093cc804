/*
 * Schedules the recurring update check and turns a positive answer into one unread notification
 * per new version, with an "update" action. A daemon timer runs the first check a minute after
 * scheduling and then repeats daily. Each run starts an UpdateChecker and also calls
 * PremadeControls.checkForUpdate. The static block registers an instance on the event bus when the
 * class is initialised, so notification actions reach onNotificationAction.
 */
package app.core.update;

import app.core.MainJavaFXApp;
import app.core.notifications.NotificationAction;
import app.core.notifications.NotificationBuilder;
import app.core.notifications.NotificationCenter;
import app.core.pages.PremadeControls;
import app.frames.Messages;
import app.state.DesktopUtils;
import app.state.EventBusHolder;
import app.state.Notification;

import com.google.common.eventbus.Subscribe;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class UpdateManager {
	private static final long FIRST_CHECK_DELAY = 60 * 1000L;
	private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

	private static Timer timer;
	/**
	 * Last version a notification was raised for; it is read and written only under the class
	 * lock.
	 */
	private static String availableVersion;

	static {
		EventBusHolder.getBus().register(new UpdateManager());
	}

	private UpdateManager() {
	}

	/**
	 * After clearing, the same version can raise a notification again.
	 */
	public static synchronized void reset() {
		availableVersion = null;
	}

	public static void setAvailableUpdate(String version, String homepage) {
		// Only the check-and-set is locked. The notification is built and added after the lock is
		// released, and a version equal to the last one returns before any notification is made.
		synchronized (UpdateManager.class) {
			if (version.equals(availableVersion)) {
				return;
			}
			availableVersion = version;
		}
		Notification notification = new Notification();
		// The id embeds the version, for example "UPDATE_AVAILABLE_2.1.0".
		notification.setId("UPDATE_AVAILABLE_" + version);
		notification.setTitle(Messages.get("Update.title_available", version));
		notification.setMessage(Messages.get("Update.msg_available", version, MainJavaFXApp.version));
		notification.setDateCreated(new Date());
		notification.setLevel(1);
		notification.setRead(false);
		notification.addAction(new NotificationBuilder().setId("update").setLabel(Messages.get("General.update")).setData(homepage, version).build());
		NotificationCenter.getInstance().add(notification);
	}

	public static synchronized void scheduleCheck() {
		// A second call does nothing, so at most one schedule timer exists.
		if (timer != null) {
			return;
		}
		timer = new Timer("Update schedule", true);
		// Timer.schedule with a period runs fixed-delay: first after 60 000 ms, then 86 400 000 ms
		// (24 hours) after each previous run.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The listener is invoked on the FX thread by UpdateChecker, so setAvailableUpdate
				// runs there, and only when an update is reported.
				new UpdateChecker((available, version, homepage) -> {
					if (available) {
						setAvailableUpdate(version, homepage);
					}
				}).start();
				PremadeControls.getInstance().checkForUpdate();
			}
		}, FIRST_CHECK_DELAY, CHECK_INTERVAL);
	}

	@Subscribe
	public void onNotificationAction(NotificationAction action) {
		// Only actions with id "update" open a URL; every other notification action is ignored
		// here.
		if ("update".equals(action.getId())) {
			DesktopUtils.openUrl(action.getValue());
		}
	}
}
