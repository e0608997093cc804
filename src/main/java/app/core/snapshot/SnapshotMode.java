/*
 * Two snapshot kinds: one for a button and one for a slider.
 */
package app.core.snapshot;

public enum SnapshotMode {
	SNAPSHOT_FOR_BUTTON,
	SNAPSHOT_FOR_SLIDER
}
