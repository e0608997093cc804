/*
 * Holds one paired bridge: its IP, which doubles as its id, its API key, and lists of lights,
 * rooms, zones and scenes that callers fill through the add methods and read back as the same live
 * lists.
 */
package app.hue;

import java.util.ArrayList;
import java.util.List;

public final class HueBridge {
	private String ip = "";
	private String apiKey = "";
	private final List<HueItem> lights = new ArrayList<>();
	private final List<HueItem> rooms = new ArrayList<>();
	private final List<HueItem> zones = new ArrayList<>();
	private final List<HueScene> scenes = new ArrayList<>();

	/**
	 * Parses the "ip;apiKey" form written by toString, trimming both parts; e.g. " host ; key "
	 * gives ip "host" and key "key". Anything other than exactly two non-blank parts, such as
	 * "host;" or "a;b;c", yields null, so neither part may contain a semicolon.
	 */
	public static HueBridge fromString(String value) {
		String[] parts = value.trim().split(";");
		if (parts.length != 2 || parts[0].isBlank() || parts[1].isBlank()) {
			return null;
		}
		HueBridge bridge = new HueBridge();
		bridge.setIp(parts[0].trim());
		bridge.setApiKey(parts[1].trim());
		return bridge;
	}

	@Override
	public String toString() {
		return ip + ";" + apiKey;
	}

	public String getId() {
		return ip;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setUsername(String username) {
		setApiKey(username);
	}

	public List<HueItem> getLights() {
		return lights;
	}

	public List<HueItem> getRooms() {
		return rooms;
	}

	public List<HueItem> getZones() {
		return zones;
	}

	public List<HueScene> getScenes() {
		return scenes;
	}

	public void addLight(HueItem light) {
		lights.add(light);
	}

	public void addRoom(HueItem room) {
		rooms.add(room);
	}

	public void addZone(HueItem zone) {
		zones.add(zone);
	}

	public void addScene(HueScene scene) {
		scenes.add(scene);
	}
}
