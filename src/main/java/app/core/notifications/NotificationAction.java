/*
 * Immutable description of a button offered with a notification. It holds an id, a label, a
 * timeout in seconds, a value/name pair, a dismiss flag and a preferred width, plus a notification
 * id that only same-package code can set later. fromJson and toJson use the same keys, and
 * fromJson defaults absent keys to empty, 0 or false. toJson leaves out notificationId, so a JSON
 * round trip drops it.
 */
package app.core.notifications;

import org.json.JSONObject;

public final class NotificationAction {
	private final String id;
	private final String label;
	private final int timeout;
	private final String value;
	private final String name;
	private final boolean dismiss;
	private final int width;
	/**
	 * Starts empty; only the package-private setter changes it after construction.
	 */
	private String notificationId = "";

	/**
	 * Package-private, so code in other packages builds actions through NotificationBuilder or
	 * fromJson.
	 */
	NotificationAction(String id, String label, int timeout, String value, String name, boolean dismiss, int width) {
		this.id = id;
		this.label = label;
		this.timeout = timeout;
		this.value = value;
		this.name = name;
		this.dismiss = dismiss;
		this.width = width;
	}

	public static NotificationAction fromJson(JSONObject obj) {
		return new NotificationAction(obj.optString("id", ""), obj.optString("label", ""), obj.optInt("timeout", 0), obj.optString("value", ""),
				obj.optString("name", ""), obj.optBoolean("dismiss", false), obj.optInt("width", 0));
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("label", label);
		obj.put("timeout", timeout);
		obj.put("value", value);
		obj.put("name", name);
		obj.put("dismiss", dismiss);
		obj.put("width", width);
		return obj;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public boolean isDismiss() {
		return dismiss;
	}

	public int getWidth() {
		return width;
	}

	public String getNotificationId() {
		return notificationId;
	}

	void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}
}
