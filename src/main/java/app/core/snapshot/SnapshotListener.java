package app.core.snapshot;

import javafx.scene.image.WritableImage;

/**
 * Receives the finished image from a snapshot dialog, or an error code.
 */
public interface SnapshotListener {

	void onSnapshotReady(SnapshotDialog dialog, WritableImage image);

	/** 998 when no image came out, 999 when building it failed. */
	void onSnapshotError(SnapshotDialog dialog, int code);
}
