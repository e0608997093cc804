/*
 * Immutable pair of an id string and an enabled flag, fixed at construction.
 */
package app.core.model;

public final class UpgradeInfo {

	private final String id;
	private final boolean enabled;

	public UpgradeInfo(String id, boolean enabled) {
		this.id = id;
		this.enabled = enabled;
	}

	public String getId() {
		return id;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
