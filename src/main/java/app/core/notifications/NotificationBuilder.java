/*
 * Fluent builder for NotificationAction. Each setter stores one field and returns this, and build
 * creates a new action from the current values, so one builder can yield several actions. Unset
 * fields default to empty strings, 0 and false, the same as fromJson's defaults.
 */
package app.core.notifications;

public final class NotificationBuilder {
	private String id = "";
	private String label = "";
	private int timeout = 0;
	private String value = "";
	private String name = "";
	private boolean dismiss = false;
	private int width = 0;

	public NotificationBuilder setId(String id) {
		this.id = id;
		return this;
	}

	public NotificationBuilder setLabel(String label) {
		this.label = label;
		return this;
	}

	/**
	 * Seconds. 0 means no limit, since NotificationPopup disables an action only when its timeout
	 * is above 0.
	 */
	public NotificationBuilder setTimeout(int seconds) {
		this.timeout = seconds;
		return this;
	}

	public NotificationBuilder setData(String value, String name) {
		this.value = value;
		this.name = name;
		return this;
	}

	public NotificationBuilder setDismiss(boolean dismiss) {
		this.dismiss = dismiss;
		return this;
	}

	public NotificationBuilder setWidth(int width) {
		this.width = width;
		return this;
	}

	public NotificationAction build() {
		return new NotificationAction(id, label, timeout, value, name, dismiss, width);
	}
}
