/*
 * Stand-in for the maker's web services that the program reaches over HTTP:
 *  - the help site (default https://www.app-help.example) shown in the Guides & Help tab:
 *    /blog/post/tutorials/get_started.php and /faq.php;
 *  - the update service (default https://www.vendor.example/updates/v2) asked by the update check:
 *    /updates/v2/check.php?version=<installed>&os=<windows|mac|linux>;
 *  - the asset gallery (default https://www.vendor.example) of the Asset Gallery tab:
 *    /assetsdb/assets.php?type=<1 pages|2 icon packs|3 plugins>&page=<n> (the list),
 *    /showImage.php?path=<file> (thumbnails) and /assets/<file> (downloads);
 *  - the premade controls host (default https://www.controls-host.example): the icons /images/pmc/<icon> and the
 *    catalogue updates /pmc/versions.php, /pmc/premade_buttons.json and /pmc/premade_sliders.json.
 *
 * Run:  java stubs/MakerWebServer.java [port] [folder]      (defaults: 8089, stubs/maker-web)
 * Point the program at it in <data folder>/config.properties:
 *    helpSiteUrl=http://127.0.0.1:8089
 *    updateServerUrl=http://127.0.0.1:8089/updates/v2
 *    assetGalleryUrl=http://127.0.0.1:8089
 *    premadeControlsUrl=http://127.0.0.1:8089/pmc/
 *    premadeIconsUrl=http://127.0.0.1:8089/images/pmc/
 *
 * Pages are files of the folder; a request for x.php is answered with x.php, else x.html.
 * The update answer is computed from <folder>/updates/v2/latest-<os>.txt or latest.txt
 * (line 1: latest version, line 2: download page) and the version the program sends.
 * The asset list is computed from <folder>/assets/: every .tpz (page), .tpi (icon pack) and .tpp (plugin) file is an
 * entry; <name>.png beside it is its thumbnail, <name>.txt its description; download counts are counted here.
 * The premade catalogue versions are the "version" numbers read from the two catalogue files of <folder>/pmc/.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class MakerWebServer {
	private static Path root;
	private static final int PAGE_SIZE = 10;
	private static final Map<String, Integer> downloads = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		root = Path.of(args.length > 1 ? args[1] : "stubs/maker-web").toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", MakerWebServer::handle);
		server.start();
		System.out.println("Maker web services stand-in on http://127.0.0.1:" + port + " serving " + root);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		try {
			if (path.endsWith("/check.php")) {
				checkUpdate(exchange, path.substring(0, path.length() - "check.php".length()));
			} else if (path.endsWith("/versions.php")) {
				catalogueVersions(exchange, path.substring(0, path.length() - "versions.php".length()));
			} else if (path.equals("/assetsdb/assets.php")) {
				listAssets(exchange);
			} else if (path.equals("/showImage.php")) {
				serveFile(exchange, "/assets/" + query(exchange.getRequestURI().getRawQuery()).getOrDefault("path", ""));
			} else {
				if (path.startsWith("/assets/")) {
					downloads.merge(path.substring("/assets/".length()), 1, Integer::sum);
				}
				serveFile(exchange, path);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	private static void checkUpdate(HttpExchange exchange, String dir) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String installed = query.getOrDefault("version", "0");
		Path folder = resolve(dir);
		Path file = folder == null ? null : folder.resolve("latest-" + query.getOrDefault("os", "") + ".txt");
		if (file == null || !Files.isRegularFile(file)) {
			file = folder == null ? null : folder.resolve("latest.txt");
		}
		if (file == null || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", "no version file in " + dir);
			return;
		}
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		String latest = lines.isEmpty() ? installed : lines.get(0).trim();
		String homepage = lines.size() > 1 ? lines.get(1).trim() : "";
		boolean available = compare(latest, installed) > 0;
		send(exchange, 200, "application/json", "{\"updateAvailable\":" + available + ",\"version\":\"" + json(latest)
				+ "\",\"homepage\":\"" + json(homepage) + "\"}");
	}

	private static void catalogueVersions(HttpExchange exchange, String dir) throws IOException {
		Path folder = resolve(dir);
		Path buttons = folder == null ? null : folder.resolve("premade_buttons.json");
		Path sliders = folder == null ? null : folder.resolve("premade_sliders.json");
		if (buttons == null || !Files.isRegularFile(buttons) || !Files.isRegularFile(sliders)) {
			send(exchange, 404, "text/plain", "no premade catalogue in " + dir);
			return;
		}
		send(exchange, 200, "application/json", "{\"buttons\":" + catalogueVersion(buttons) + ",\"sliders\":" + catalogueVersion(sliders) + "}");
	}

	private static int catalogueVersion(Path file) throws IOException {
		Matcher m = Pattern.compile("\"version\"\\s*:\\s*(\\d+)").matcher(Files.readString(file, StandardCharsets.UTF_8));
		return m.find() ? Integer.parseInt(m.group(1)) : 1;
	}

	private static void listAssets(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		int type = number(new String[] { query.getOrDefault("type", "0") }, 0);
		int page = Math.max(1, number(new String[] { query.getOrDefault("page", "1") }, 0));
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		List<Path> files = new ArrayList<>();
		Path folder = root.resolve("assets");
		if (Files.isDirectory(folder)) {
			try (Stream<Path> list = Files.list(folder)) {
				list.filter(f -> assetType(f) != 0).sorted().forEach(files::add);
			}
		}
		StringBuilder data = new StringBuilder();
		int count = 0;
		for (int i = 0; i < files.size(); i++) {
			Path file = files.get(i);
			if (type != 0 && assetType(file) != type || count++ < (page - 1) * PAGE_SIZE || count > page * PAGE_SIZE) {
				continue;
			}
			String name = file.getFileName().toString();
			String stem = name.substring(0, name.lastIndexOf('.'));
			Path image = folder.resolve(stem + ".png");
			Path text = folder.resolve(stem + ".txt");
			data.append(data.length() == 0 ? "" : ",").append("{\"id\":").append(i + 1)
					.append(",\"type\":").append(assetType(file))
					.append(",\"title\":\"").append(json(stem.replace('_', ' ')))
					.append("\",\"author\":\"").append(json(Files.getOwner(file).getName()))
					.append("\",\"description\":\"").append(json(Files.isRegularFile(text) ? Files.readString(text).trim() : ""))
					.append("\",\"platforms\":\"win,mac,lin")
					.append("\",\"downloadUrl\":\"").append(json(base + "/assets/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")))
					.append("\",\"size\":").append(Files.size(file))
					.append(",\"image\":\"").append(Files.isRegularFile(image) ? json(image.getFileName().toString()) : "")
					.append("\",\"downloadCount\":").append(downloads.getOrDefault(name, 0)).append("}");
		}
		send(exchange, 200, "application/json", "{\"statusCode\":0,\"page\":" + page + ",\"data\":[" + data + "]}");
	}

	private static int assetType(Path file) {
		String name = file.getFileName().toString().toLowerCase();
		return name.endsWith(".tpz") ? 1 : name.endsWith(".tpi") ? 2 : name.endsWith(".tpp") ? 3 : 0;
	}

	private static void serveFile(HttpExchange exchange, String path) throws IOException {
		Path file = resolve(path.endsWith("/") ? path + "index.html" : path);
		if (file != null && !Files.isRegularFile(file) && path.endsWith(".php")) {
			file = resolve(path.substring(0, path.length() - 4) + ".html");
		}
		if (file == null || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/html", "<html><body><h1>Not found</h1><p>" + path + "</p></body></html>");
			return;
		}
		String name = file.getFileName().toString();
		String type = name.endsWith(".html") || name.endsWith(".php") ? "text/html; charset=utf-8"
				: name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
		send(exchange, 200, type, Files.readAllBytes(file));
	}

	private static Path resolve(String path) {
		Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
		return file.startsWith(root) ? file : null;
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
