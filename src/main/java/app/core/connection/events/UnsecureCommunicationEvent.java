/*
 * Immutable event holding a code and the name of the device it concerns.
 */
package app.core.connection.events;

public final class UnsecureCommunicationEvent {

	private final String code;
	private final String deviceName;

	public UnsecureCommunicationEvent(String code, String deviceName) {
		this.code = code;
		this.deviceName = deviceName;
	}

	public String getCode() {
		return code;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
