// Stand-in for Adobe Photoshop's remote connection (Edit > Remote Connections), with the framing and crypto the
// program's HueManager uses: each message is [length][status][encrypted body]; the body is Triple-DES/CBC (zero IV,
// PKCS5 padding, key = PBKDF2-HMAC-SHA1 of the password, salt "Adobe Photoshop", 1000 rounds, 24 bytes) over
// [protocol version 1][transaction id][content type 2 = JavaScript][UTF-8 text]. A message it cannot decrypt with its
// password is answered with a non-zero status and the connection is closed. Scripts: "app.version" answers the version;
// networkEventSubscribe (eventIDAttr "toolChanged" / "layerChanged") subscribes, echoing the transaction id, and then
// pushes "toolChanged\r{tool,radius,hardness}" and "layerChanged\r{visible,locked}" with that transaction id on each change.
// Usage: java stubs/Photoshop.java [port] [password]   (defaults 49494 and "photoshop")
// Console: tool NAME | radius N | hardness N | layer visible|hidden | lock locked|unlocked | list | quit
// Program settings (config.properties): photoshop_host=127.0.0.1, photoshop_port=PORT ; the password is typed in the setup.

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Photoshop {
	static final String VERSION = "25.0.0 (stand-in)";
	static final List<Client> clients = new CopyOnWriteArrayList<>();
	static SecretKeySpec key;
	static String tool = "moveTool";
	static int radius = 13;
	static int hardness = 100;
	static boolean visible = true;
	static boolean locked = false;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 49494;
		String password = args.length > 1 ? args[1] : "photoshop";
		key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(),
				"Adobe Photoshop".getBytes(StandardCharsets.UTF_8), 1000, 24 * 8)).getEncoded(), "DESede");
		ServerSocket server = new ServerSocket(port);
		System.out.println("Photoshop remote connection stand-in on port " + port + ", password \"" + password + "\"");
		Thread console = new Thread(Photoshop::console);
		console.setDaemon(true);
		console.start();
		while (true) {
			Socket socket = server.accept();
			new Thread(new Client(socket)::run).start();
		}
	}

	static void console() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] parts = line.trim().split(" ", 2);
				String arg = parts.length > 1 ? parts[1].trim() : "";
				try {
					switch (parts[0]) {
					case "tool" -> tool = arg;
					case "radius" -> radius = Integer.parseInt(arg);
					case "hardness" -> hardness = Integer.parseInt(arg);
					case "layer" -> visible = arg.equals("visible");
					case "lock" -> locked = arg.equals("locked");
					case "list" -> System.out.println(toolJson() + " " + layerJson() + ", clients " + clients.size());
					case "quit" -> System.exit(0);
					default -> {
						System.out.println("commands: tool NAME | radius N | hardness N | layer visible|hidden | lock locked|unlocked | list | quit");
						continue;
					}
					}
				} catch (NumberFormatException e) {
					System.out.println("not a number: " + arg);
					continue;
				}
				String event = parts[0].equals("layer") || parts[0].equals("lock") ? "layerChanged" : "toolChanged";
				for (Client client : clients) {
					client.push(event);
				}
			}
		} catch (IOException e) {
			System.out.println("console closed: " + e.getMessage());
		}
	}

	static String toolJson() {
		return "{\"tool\":\"" + tool + "\",\"radius\":" + radius + ",\"hardness\":" + hardness + "}";
	}

	static String layerJson() {
		return "{\"visible\":" + visible + ",\"locked\":" + locked + "}";
	}

	static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, key, new IvParameterSpec(new byte[8]));
		return cipher;
	}

	static final class Client {
		final Socket socket;
		final Map<String, Integer> subscriptions = new ConcurrentHashMap<>();
		DataOutputStream out;

		Client(Socket socket) {
			this.socket = socket;
		}

		void run() {
			System.out.println("client connected from " + socket.getRemoteSocketAddress());
			try (socket) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				while (true) {
					int length = in.readInt();
					int status = in.readInt();
					byte[] body = new byte[length - 4];
					in.readFully(body);
					ByteBuffer plain;
					try {
						plain = ByteBuffer.wrap(cipher(Cipher.DECRYPT_MODE).doFinal(body));
						if (status != 0 || plain.remaining() < 12 || plain.getInt() != 1) {
							throw new IOException("not a version 1 message");
						}
					} catch (Exception e) {
						System.out.println("message not readable with the password (" + e.getMessage() + "): refused");
						byte[] error = "Invalid password".getBytes(StandardCharsets.UTF_8);
						synchronized (this) {
							out.writeInt(error.length + 4);
							out.writeInt(1);
							out.write(error);
							out.flush();
						}
						return;
					}
					int transaction = plain.getInt();
					int type = plain.getInt();
					String script = new String(plain.array(), plain.position(), plain.remaining(), StandardCharsets.UTF_8);
					System.out.println("<- #" + transaction + " " + script.trim());
					if (type != 2) {
						send(transaction, "Error: only JavaScript messages are supported");
					} else if (script.trim().equals("app.version")) {
						send(transaction, VERSION);
					} else if (script.contains("networkEventSubscribe")) {
						Matcher events = Pattern.compile("stringIDToTypeID\\(\"eventIDAttr\"\\),\\s*stringIDToTypeID\\(\"(\\w+)\"\\)").matcher(script);
						while (events.find()) {
							subscriptions.put(events.group(1), transaction);
						}
						send(transaction, "[ActionDescriptor]");
						clients.add(this);
						subscriptions.keySet().forEach(this::push);
					} else {
						send(transaction, "Error: the stand-in runs only app.version and networkEventSubscribe");
					}
				}
			} catch (IOException e) {
				System.out.println("client gone: " + e.getMessage());
			} finally {
				clients.remove(this);
			}
		}

		void push(String event) {
			Integer transaction = subscriptions.get(event);
			if (transaction != null) {
				send(transaction, event + "\r" + (event.equals("toolChanged") ? toolJson() : layerJson()));
			}
		}

		synchronized void send(int transaction, String content) {
			System.out.println("-> #" + transaction + " " + content.replace("\r", "\\r"));
			try {
				ByteArrayOutputStream plain = new ByteArrayOutputStream();
				DataOutputStream header = new DataOutputStream(plain);
				header.writeInt(1);
				header.writeInt(transaction);
				header.writeInt(2);
				header.write(content.getBytes(StandardCharsets.UTF_8));
				byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray());
				out.writeInt(encrypted.length + 4);
				out.writeInt(0);
				out.write(encrypted);
				out.flush();
			} catch (Exception e) {
				System.out.println("send failed: " + e.getMessage());
			}
		}
	}
}
