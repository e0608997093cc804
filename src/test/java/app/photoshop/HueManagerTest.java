package app.photoshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.base.MainStage;
import app.core.actions.ActionCatalog;
import app.core.actions.ActionInfo;
import app.core.actions.ActionsTableView;
import app.core.mode.ActionAddMode;
import app.core.states.StateRegistry;
import app.core.utilities.Pref;
import app.onboarding2.OnboardingWindow;
import app.state.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class HueManagerTest {

	private static Cipher cipher(int mode, String password) throws Exception {
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(),
				"Adobe Photoshop".getBytes(StandardCharsets.UTF_8), 1000, 192)).getEncoded();
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		return cipher;
	}

	/** Photoshop with password "secret1": echoes each transaction, pushes a tool change after a subscription. */
	private static void photoshop(ServerSocket server) {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				DataInputStream in = new DataInputStream(client.getInputStream());
				DataOutputStream out = new DataOutputStream(client.getOutputStream());
				while (true) {
					byte[] body = new byte[in.readInt() - 4];
					in.readInt();
					in.readFully(body);
					ByteBuffer plain;
					try {
						plain = ByteBuffer.wrap(cipher(Cipher.DECRYPT_MODE, "secret1").doFinal(body));
					} catch (Exception e) {
						out.writeInt(4);
						out.writeInt(1);
						break;
					}
					plain.getInt();
					int id = plain.getInt();
					boolean subscribe = new String(plain.array(), StandardCharsets.UTF_8).contains("networkEventSubscribe");
					for (String content : subscribe ? new String[] { "[ActionDescriptor]", "toolChanged\r{\"tool\":\"brushTool\",\"radius\":25,\"hardness\":80}" }
							: new String[] { "25.0" }) {
						ByteArrayOutputStream reply = new ByteArrayOutputStream();
						DataOutputStream header = new DataOutputStream(reply);
						header.writeInt(1);
						header.writeInt(id);
						header.writeInt(2);
						header.write(content.getBytes(StandardCharsets.UTF_8));
						byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, "secret1").doFinal(reply.toByteArray());
						out.writeInt(encrypted.length + 4);
						out.writeInt(0);
						out.write(encrypted);
					}
				}
			} catch (Exception e) {
				// the client left
			}
		}
	}

	@Test
	void addingAPhotoshopEventOpensTheSetupThenTheRightPasswordConnectsAndAToolChangeSetsTheState() throws Exception {
		TestData.useTempDataFolder();
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> photoshop(server)).start();
			AppSettings.getInstance().put("photoshop_host", "127.0.0.1");
			AppSettings.getInstance().put("photoshop_port", String.valueOf(server.getLocalPort()));
			Pref.getInstance().setPhotoshopPassword("");
			HueManager.getInstance().connect();

			ActionInfo toolEvent = ActionCatalog.create(0, "Photoshop tool").getEntries().get(0);
			assertEquals(19, toolEvent.getType());
			assertTrue(TestData.onFx(() -> {
				ActionsTableView table = new ActionsTableView(ActionAddMode.FOR_BUTTON_EVENT);
				table.addAction(toolEvent);
				boolean opened = Window.getWindows().stream().anyMatch(window -> window instanceof OnboardingWindow && window.isShowing());
				Window.getWindows().stream().filter(window -> window instanceof OnboardingWindow).toList().forEach(window -> ((OnboardingWindow) window).close());
				return opened && table.getItems().isEmpty();
			}));

			Pref.getInstance().setPhotoshopPassword("wrong12");
			HueManager.getInstance().connect();
			assertFalse(HueManager.getInstance().isAvailable());

			Pref.getInstance().setPhotoshopPassword("secret1");
			TestData.onFx(() -> new MainStage(false));
			assertTrue(TestData.waitFor(() -> HueManager.getInstance().isAvailable() ? true : null));
			for (int i = 0; i < 50 && StateRegistry.getInstance().getState("ps_current_tool") == null; i++) {
				Thread.sleep(100);
			}
			assertEquals("brushTool", StateRegistry.getInstance().getState("ps_current_tool").getValue());
			assertEquals("25", StateRegistry.getInstance().getState("ps_brush_radius_value").getValue());
		}
	}
}
