// Stand-in for the "Obvitec Desktop" streaming app (a Streamlabs-Desktop-style remote API, as the program's
// ObvitecClient and ObsSourceRegistry speak it): JSON-RPC 2.0 over TCP, one JSON object a line. It answers event
// subscriptions, StreamingService.getModel, SceneCollectionsService.collections, ScenesService.getScenes/activeScene,
// AudioService.getSourcesForCurrentScene, and pushes the events a client subscribed to.
// Usage: java stubs/ObvitecDesktop.java [port]   (default 28194)
// Console: scene NAME | add NAME | collection NAME | show ITEM | hide ITEM | stream STATUS | record STATUS | list | quit
// Program settings (config.properties): obvitec_host=127.0.0.1, obvitec_port=PORT

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObvitecDesktop {
	record Item(String id, String name, boolean[] visible, boolean audio) {
	}

	record Scene(String id, String name, List<Item> items) {
	}

	static final Map<String, Map<String, Scene>> collections = new LinkedHashMap<>();
	static final List<Client> clients = new CopyOnWriteArrayList<>();
	static String collection;
	static String activeScene;
	static String streaming = "offline";
	static String recording = "offline";
	static int nextId = 1;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 28194;
		collection = "Default";
		addScene("Main", "Camera", "Microphone:audio", "Desktop audio:audio");
		addScene("Be right back", "Pause image", "Music:audio");
		collection = "Gaming";
		addScene("Game", "Game capture", "Game audio:audio");
		collection = "Default";
		activeScene = "Main";
		ServerSocket server = new ServerSocket(port);
		System.out.println("streaming app stand-in on port " + port);
		Thread console = new Thread(ObvitecDesktop::console);
		console.setDaemon(true);
		console.start();
		while (true) {
			Socket socket = server.accept();
			Client client = new Client(socket);
			clients.add(client);
			new Thread(client::run).start();
		}
	}

	static Scene addScene(String name, String... items) {
		List<Item> list = new ArrayList<>();
		for (String item : items) {
			list.add(new Item("item" + nextId++, item.replace(":audio", ""), new boolean[] { true }, item.endsWith(":audio")));
		}
		Scene scene = new Scene("scene" + nextId++, name, list);
		collections.computeIfAbsent(collection, c -> new LinkedHashMap<>()).put(name, scene);
		return scene;
	}

	static Map<String, Scene> scenes() {
		return collections.get(collection);
	}

	static void console() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] parts = line.trim().split(" ", 2);
				String arg = parts.length > 1 ? parts[1].trim() : "";
				synchronized (collections) {
					switch (parts[0]) {
					case "scene" -> switchScene(arg);
					case "add" -> push("ScenesService.sceneAdded", sceneJson(addScene(arg)));
					case "collection" -> loadCollection(arg);
					case "show", "hide" -> setVisible(arg, parts[0].equals("show"));
					case "stream" -> {
						streaming = arg;
						push("StreamingService.streamingStatusChange", quote(arg));
					}
					case "record" -> {
						recording = arg;
						push("StreamingService.recordingStatusChange", quote(arg));
					}
					case "list" -> System.out.println("collection " + collection + ", scene " + activeScene + ", scenes " + scenes().keySet()
							+ ", streaming " + streaming + ", recording " + recording + ", clients " + clients.size());
					case "quit" -> System.exit(0);
					default -> System.out.println("commands: scene NAME | add NAME | collection NAME | show ITEM | hide ITEM | stream STATUS | record STATUS | list | quit");
					}
				}
			}
		} catch (IOException e) {
			System.out.println("console closed: " + e.getMessage());
		}
	}

	static boolean switchScene(String nameOrId) {
		for (Scene scene : scenes().values()) {
			if (scene.name().equals(nameOrId) || scene.id().equals(nameOrId)) {
				activeScene = scene.name();
				System.out.println("switched to scene " + activeScene);
				push("ScenesService.sceneSwitched", sceneJson(scene));
				return true;
			}
		}
		System.out.println("no scene " + nameOrId);
		return false;
	}

	static boolean loadCollection(String nameOrId) {
		for (String name : collections.keySet()) {
			if (name.equals(nameOrId) || id(name).equals(nameOrId)) {
				collection = name;
				activeScene = scenes().keySet().iterator().next();
				System.out.println("switched to collection " + name + ", scene " + activeScene);
				push("SceneCollectionsService.collectionSwitched", collectionJson(name));
				return true;
			}
		}
		System.out.println("no collection " + nameOrId);
		return false;
	}

	static void setVisible(String itemName, boolean visible) {
		for (Scene scene : scenes().values()) {
			for (Item item : scene.items()) {
				if (item.name().equals(itemName)) {
					item.visible()[0] = visible;
					System.out.println(scene.name() + "/" + itemName + (visible ? " shown" : " hidden"));
					push("ScenesService.itemUpdated", itemJson(scene, item));
					return;
				}
			}
		}
		System.out.println("no item " + itemName);
	}

	static String id(String collectionName) {
		return "collection-" + collectionName.toLowerCase().replace(' ', '-');
	}

	static String collectionJson(String name) {
		return "{\"id\":" + quote(id(name)) + ",\"name\":" + quote(name) + "}";
	}

	static String itemJson(Scene scene, Item item) {
		return "{\"id\":" + quote(item.id()) + ",\"sceneItemId\":" + quote(item.id()) + ",\"sourceId\":" + quote("source-" + item.id())
				+ ",\"sceneId\":" + quote(scene.id()) + ",\"name\":" + quote(item.name()) + ",\"sceneNodeType\":\"item\",\"visible\":"
				+ item.visible()[0] + ",\"resourceId\":" + quote("SceneItem[\"" + scene.id() + "\",\"" + item.id() + "\"]") + "}";
	}

	static String sceneJson(Scene scene) {
		StringBuilder nodes = new StringBuilder("[");
		for (Item item : scene.items()) {
			nodes.append(nodes.length() > 1 ? "," : "").append(itemJson(scene, item));
		}
		return "{\"_type\":\"HELPER\",\"resourceId\":" + quote("Scene[\"" + scene.id() + "\"]") + ",\"id\":" + quote(scene.id()) + ",\"name\":"
				+ quote(scene.name()) + ",\"nodes\":" + nodes + "]}";
	}

	static void push(String resourceId, String data) {
		String event = "{\"jsonrpc\":\"2.0\",\"id\":null,\"result\":{\"_type\":\"EVENT\",\"emitter\":\"STREAM\",\"resourceId\":" + quote(resourceId)
				+ ",\"data\":" + data + "}}";
		for (Client client : clients) {
			if (client.subscriptions.contains(resourceId)) {
				client.send(event);
			}
		}
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
		return !m.find() ? null : m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(3);
	}

	static final class Client {
		final Socket socket;
		final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
		PrintWriter out;

		Client(Socket socket) {
			this.socket = socket;
		}

		void run() {
			System.out.println("client connected from " + socket.getRemoteSocketAddress());
			try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
				for (String line; (line = in.readLine()) != null;) {
					if (line.isBlank()) {
						continue;
					}
					System.out.println("<- " + line);
					synchronized (collections) {
						send(answer(line));
					}
				}
			} catch (IOException e) {
				System.out.println("client gone: " + e.getMessage());
			} finally {
				clients.remove(this);
			}
		}

		String answer(String request) {
			String id = field(request, "id");
			String method = field(request, "method");
			String resource = field(request, "resource");
			String result = null;
			if (method != null && resource != null) {
				String key = resource + "." + method;
				if (key.matches("ScenesService\\.(sceneSwitched|sceneAdded|sceneRemoved|itemAdded|itemRemoved|itemUpdated)")
						|| key.matches("SceneCollectionsService\\.collection(Updated|Added|Removed|Switched)")
						|| key.matches("StreamingService\\.(recording|streaming)StatusChange")) {
					subscriptions.add(key);
					result = "{\"_type\":\"SUBSCRIPTION\",\"resourceId\":" + quote(key) + ",\"emitter\":\"STREAM\"}";
				} else {
					switch (key) {
					case "StreamingService.getModel" -> result = "{\"streamingStatus\":" + quote(streaming) + ",\"recordingStatus\":" + quote(recording) + "}";
					case "SceneCollectionsService.collections" -> {
						StringBuilder list = new StringBuilder("[");
						collections.keySet().forEach(name -> list.append(list.length() > 1 ? "," : "").append(collectionJson(name)));
						result = list.append("]").toString();
					}
					case "ScenesService.getScenes" -> {
						StringBuilder list = new StringBuilder("[");
						scenes().values().forEach(scene -> list.append(list.length() > 1 ? "," : "").append(sceneJson(scene)));
						result = list.append("]").toString();
					}
					case "ScenesService.activeScene" -> result = sceneJson(scenes().get(activeScene));
					case "AudioService.getSourcesForCurrentScene" -> {
						StringBuilder list = new StringBuilder("[");
						for (Item item : scenes().get(activeScene).items()) {
							if (item.audio()) {
								list.append(list.length() > 1 ? "," : "").append("{\"sourceId\":").append(quote("source-" + item.id())).append(",\"name\":")
										.append(quote(item.name())).append(",\"muted\":").append(!item.visible()[0]).append("}");
							}
						}
						result = list.append("]").toString();
					}
					default -> {
					}
					}
				}
			}
			String idJson = id == null ? "null" : id.matches("-?\\d+") ? id : quote(id);
			if (result == null) {
				return "{\"jsonrpc\":\"2.0\",\"id\":" + idJson + ",\"error\":{\"code\":-32601,\"message\":" + quote("unknown method " + resource + "." + method) + "}}";
			}
			return "{\"jsonrpc\":\"2.0\",\"id\":" + idJson + ",\"result\":" + result + "}";
		}

		synchronized void send(String line) {
			if (out == null) {
				return;
			}
			System.out.println("-> " + line);
			out.println(line);
		}
	}
}
