/*
 * Immutable record of a playing clip: its id, source file path, the audio Clip, its volume and a
 * tag, all fixed at construction.
 */
package app.core.connection;

import javax.sound.sampled.Clip;

public final class PlayingClip {

	private final long id;
	private final String filePath;
	private final Clip clip;
	private final double volume;
	private final String tag;

	public PlayingClip(long id, String filePath, Clip clip, double volume, String tag) {
		this.id = id;
		this.filePath = filePath;
		this.clip = clip;
		this.volume = volume;
		this.tag = tag;
	}

	public long getId() {
		return id;
	}

	public String getFilePath() {
		return filePath;
	}

	public Clip getClip() {
		return clip;
	}

	public double getVolume() {
		return volume;
	}

	public String getTag() {
		return tag;
	}
}
