/*
 * Read-only value built by fromJson. Missing keys give empty strings and a false muted flag,
 * because the opt getters return defaults instead of throwing.
 */
package app.obvitec.client;

import org.json.JSONObject;

public final class AudioSource {
	private String sourceId;
	private String name;
	private boolean muted;

	public static AudioSource fromJson(JSONObject json) {
		AudioSource source = new AudioSource();
		source.sourceId = json.optString("sourceId");
		source.name = json.optString("name");
		source.muted = json.optBoolean("muted");
		return source;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getName() {
		return name;
	}

	public boolean isMuted() {
		return muted;
	}
}
