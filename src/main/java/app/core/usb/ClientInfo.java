/*
 * Immutable description of a connected client. toString joins the fields as model, then os and app
 * version in parentheses, for example "Tab (linux, app 3.0)".
 */
package app.core.usb;

public final class ClientInfo {

	private final String appVersion;
	private final String os;
	private final String model;

	public ClientInfo(String appVersion, String os, String model) {
		this.appVersion = appVersion;
		this.os = os;
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	@Override
	public String toString() {
		return model + " (" + os + ", app " + appVersion + ")";
	}
}
