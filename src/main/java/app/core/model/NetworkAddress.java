package app.core.model;

public final class NetworkAddress {

	private final String ip;

	private NetworkAddress(String ip) {
		this.ip = ip;
	}

	/** Reads an IPv4 address, alone or followed by more text as in "192.168.1.5 (12136)"; null when there is none. */
	public static NetworkAddress parse(String text) {
		if (text == null) {
			return null;
		}
		String candidate = text.trim().split("\\s+")[0];
		// Limit -1 keeps empty trailing parts, so "1.2.3.4." yields five parts and is rejected.
		String[] parts = candidate.split("\\.", -1);
		if (parts.length != 4) {
			return null;
		}
		for (String part : parts) {
			// Leading zeros pass, so "010" is accepted and kept as written.
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return null;
			}
		}
		return new NetworkAddress(candidate);
	}

	@Override
	public String toString() {
		return ip;
	}
}
