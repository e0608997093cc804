/*
 * Keeps one encrypted socket to a Photoshop remote-scripting server and copies the tool and layer
 * events it pushes into shared application states. connect derives a Triple-DES key from the saved
 * password, opens the socket and runs two scripts through execute. It then hands the socket to a
 * daemon thread that loops on read and passes each message to onEvent. execute and read share one
 * frame: a 4-byte length and a 4-byte status, then an encrypted body of version, transaction id
 * and content type followed by UTF-8 text.
 */
package app.photoshop;

import app.core.logging.Logger;
import app.core.states.StateRegistry;
import app.core.utilities.Pref;
import app.state.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class HueManager {
	private static final int PROTOCOL_VERSION = 1;
	private static final int CONTENT_JAVASCRIPT = 2;
	/**
	 * Script template with %s filled by an event name; each formatted copy subscribes the
	 * connection to that event, and the trailing newline lets connect join two copies into one
	 * script.
	 */
	private static final String SUBSCRIBE = "var d = new ActionDescriptor(); d.putClass(stringIDToTypeID(\"eventIDAttr\"), stringIDToTypeID(\"%s\"));"
			+ " executeAction(stringIDToTypeID(\"networkEventSubscribe\"), d, DialogModes.NO);\n";

	private static HueManager instance;

	/**
	 * Volatile because isAvailable reads it without the lock, while connect and the listener
	 * thread change it.
	 */
	private volatile boolean available;
	private Socket socket;
	private SecretKeySpec key;
	/**
	 * Pre-incremented by execute, so the first request carries id 1 and its reply must echo that
	 * id.
	 */
	private int transaction;

	private HueManager() {
	}

	public static synchronized HueManager getInstance() {
		if (instance == null) {
			instance = new HueManager();
		}
		return instance;
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * Always drops the old socket first, so calling this again reconnects; with a blank password
	 * it returns with available still false.
	 */
	public synchronized void connect() {
		available = false;
		close();
		String password = Pref.getInstance().getPhotoshopPassword();
		if (password.isBlank()) {
			Logger.getInstance().info("Photoshop", "No Photoshop password set, not connecting.");
			return;
		}
		String host = AppSettings.getInstance().getString("photoshop_host", "127.0.0.1");
		int port = AppSettings.getInstance().getInt("photoshop_port", 49494);
		try {
			// PBKDF2-HMAC-SHA1 with a fixed salt and 1000 rounds yields 24*8 = 192 bits, which is
			// 24 bytes used as the DESede key; the server must derive the same bytes or replies
			// fail to decrypt.
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			key = new SecretKeySpec(factory.generateSecret(new PBEKeySpec(password.toCharArray(),
					"Adobe Photoshop".getBytes(StandardCharsets.UTF_8), 1000, 24 * 8)).getEncoded(), "DESede");
			socket = new Socket();
			// 3 s to connect; the 5 s read timeout only guards the two handshake scripts and is
			// reset to 0 so the listener can wait for events indefinitely.
			socket.connect(new InetSocketAddress(host, port), 3000);
			socket.setSoTimeout(5000);
			// The first request also checks the password: a wrong key makes read throw, either as
			// a nonzero status or as a decryption error, and the catch closes the socket.
			String version = execute("app.version");
			execute(String.format(SUBSCRIBE, "toolChanged") + String.format(SUBSCRIBE, "layerChanged"));
			socket.setSoTimeout(0);
			available = true;
			Logger.getInstance().info("Photoshop", "Connected to Photoshop " + version + " at " + host + ":" + port);
			// Captured so the listener can later tell whether it still serves the current
			// connection.
			Socket connected = socket;
			Thread listener = new Thread(() -> listen(connected), "Photoshop events");
			listener.setDaemon(true);
			listener.start();
		} catch (IOException | GeneralSecurityException e) {
			Logger.getInstance().error("Photoshop", "Could not connect to Photoshop at " + host + ":" + port + ": " + e.getMessage());
			close();
		}
	}

	/**
	 * Runs until read or onEvent throws; the id -1 accepts any transaction id, because events are
	 * pushed by the server.
	 */
	private void listen(Socket connected) {
		try {
			while (true) {
				onEvent(read(connected, -1));
			}
		} catch (IOException | GeneralSecurityException | JSONException e) {
			// Takes the lock shared with connect; if connect has already replaced the socket, this
			// failure belongs to the old one and must not reset the new connection.
			synchronized (this) {
				if (socket == connected) {
					available = false;
					close();
					Logger.getInstance().info("Photoshop", "Photoshop connection closed: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * A message is an event name, a carriage return, then a JSON object; text without one is
	 * ignored. Example: toolChanged, a carriage return, then {"tool":"brush","radius":12} sets the
	 * tool to brush, the radius to "12" and the hardness to "0", since optInt returns 0 for a
	 * missing key.
	 */
	private static void onEvent(String content) {
		int split = content.indexOf('\r');
		if (split < 0) {
			return;
		}
		JSONObject data = new JSONObject(content.substring(split + 1));
		StateRegistry states = StateRegistry.getInstance();
		switch (content.substring(0, split)) {
		case "toolChanged":
			states.setState("ps_current_tool", data.optString("tool"));
			states.setState("ps_brush_radius_value", String.valueOf(data.optInt("radius")));
			states.setState("ps_brush_hardness_value", String.valueOf(data.optInt("hardness")));
			break;
		case "layerChanged":
			// optBoolean returns false for missing keys, so absent fields read as hidden and
			// unlocked.
			states.setState("ps_current_layer_visibility", data.optBoolean("visible") ? "visible" : "hidden");
			states.setState("ps_current_layer_lockedstate", data.optBoolean("locked") ? "locked" : "unlocked");
			break;
		default:
			break;
		}
	}

	/**
	 * Only connect calls this, holding the lock and before the listener starts, so no other reader
	 * shares the socket. Version, id and type are written as big-endian ints ahead of the script,
	 * and the whole payload is encrypted.
	 */
	private String execute(String script) throws IOException, GeneralSecurityException {
		int id = ++transaction;
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(plain);
		header.writeInt(PROTOCOL_VERSION);
		header.writeInt(id);
		header.writeInt(CONTENT_JAVASCRIPT);
		header.write(script.getBytes(StandardCharsets.UTF_8));
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// The length counts the 4-byte status plus the ciphertext, matching what read subtracts.
		out.writeInt(encrypted.length + 4);
		out.writeInt(0);
		out.write(encrypted);
		out.flush();
		return read(socket, id);
	}

	private String read(Socket from, int id) throws IOException, GeneralSecurityException {
		DataInputStream in = new DataInputStream(from.getInputStream());
		int length = in.readInt();
		// A length below 4 cannot hold the status field and would make the array size negative.
		if (length < 4) {
			throw new IOException("Invalid Photoshop message length " + length);
		}
		byte[] body = new byte[length - 4];
		int status = in.readInt();
		in.readFully(body);
		if (status != 0) {
			throw new IOException("Photoshop refused the connection, check the password (status " + status + ")");
		}
		ByteBuffer reply = ByteBuffer.wrap(cipher(Cipher.DECRYPT_MODE).doFinal(body));
		// The protocol version in the reply is skipped without being checked.
		reply.getInt();
		int replyId = reply.getInt();
		int contentType = reply.getInt();
		String content = new String(reply.array(), reply.position(), reply.remaining(), StandardCharsets.UTF_8);
		// Unless id is -1, the reply must echo the request id, and it must always be JavaScript
		// content; for example, a reply with id 2 to request 3 throws.
		if ((id != -1 && replyId != id) || contentType != CONTENT_JAVASCRIPT) {
			throw new IOException("Unexpected Photoshop reply: " + content);
		}
		return content;
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// A new Cipher for each message keeps messages independent; both directions use the same
		// fixed 8-byte IV.
		cipher.init(mode, key, new IvParameterSpec(new byte[8]));
		return cipher;
	}

	/**
	 * Ignores close errors and always clears socket, so repeated calls are harmless; it leaves
	 * available unchanged.
	 */
	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ignored) {
		}
		socket = null;
	}
}
