/*
 * Parses dotted version text into five integer fields and formats it back as readable text.
 */
package app.core.version;

public final class Version {
	private final int[] parts;

	private Version(int[] parts) {
		this.parts = parts;
	}

	public static Version parse(String text) {
		// Missing fields stay 0. Parsing stops at the first part that is not a number, and parts
		// beyond the fifth are ignored. For example, "2.1.x.5" gives 2, 1, 0, 0, 0.
		int[] parts = new int[5];
		String[] split = text.trim().split("\\.");
		for (int i = 0; i < parts.length && i < split.length; i++) {
			try {
				parts[i] = Integer.parseInt(split[i].trim());
			} catch (NumberFormatException e) {
				break;
			}
		}
		return new Version(parts);
	}

	public int getBuild() {
		return parts[4];
	}

	public String getVersion() {
		// The fourth field appears only when it is non-zero, and the fifth only as a build suffix,
		// so "3.2.0.0.417" formats as "3.2.0 (build 417)".
		String name = parts[0] + "." + parts[1] + "." + parts[2];
		if (parts[3] != 0) {
			name += "." + parts[3];
		}
		if (getBuild() != 0) {
			name += " (build " + getBuild() + ")";
		}
		return name;
	}

	public String getName() {
		return getVersion();
	}

	public String getVersionName() {
		return getVersion();
	}
}
