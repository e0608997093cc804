/*
 * Runs the streaming app client against a local fake server. The test checks which requests the
 * client sends, that pushed events reach the state store, and that a collection list sent back
 * fills the collection event's choices. The server thread records lines until it sees getScenes,
 * then sends two events and the response to request id 1. The action built from that pane is then
 * evaluated against two collection names.
 */
package app.obvitec.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.TestData;
import app.base.MainStage;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.actions.ActionInfo;
import app.core.model.ActionContext;
import app.core.state.StateEvent;
import app.core.states.MuteState;
import app.core.states.StateRegistry;
import app.frames.Messages;
import app.state.AppSettings;
import app.state.StateManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.Test;

class ObvitecClientTest {

	@Test
	void startsFromItsSettingsSubscribesAndFeedsSceneAndStreamingEvents() throws Exception {
		TestData.useTempDataFolder();
		// Port 0 lets the OS pick a free port, which is then written into the settings the client
		// reads.
		try (ServerSocket app = new ServerSocket(0)) {
			AppSettings.getInstance().put("obvitec_host", "127.0.0.1");
			AppSettings.getInstance().put("obvitec_port", String.valueOf(app.getLocalPort()));
			assertTrue(ObsSourceRegistry.isSetUp());
			CompletableFuture<String> requests = CompletableFuture.supplyAsync(() -> {
				try (Socket client = app.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					StringBuilder seen = new StringBuilder();
					// Stops reading once getScenes has appeared or the client closes the stream,
					// so the replies go out only after the scene query has arrived.
					for (String line; !seen.toString().contains("getScenes") && (line = in.readLine()) != null;) {
						seen.append(line).append('\n');
					}
					PrintWriter out = new PrintWriter(client.getOutputStream(), true);
					out.println("{\"jsonrpc\":\"2.0\",\"id\":null,\"result\":{\"_type\":\"EVENT\",\"resourceId\":\"ScenesService.sceneSwitched\",\"data\":{\"name\":\"Game\"}}}");
					out.println("{\"jsonrpc\":\"2.0\",\"id\":null,\"result\":{\"_type\":\"EVENT\",\"resourceId\":\"StreamingService.streamingStatusChange\",\"data\":\"live\"}}");
					// Id 1 is the fixed collections request id, so this array becomes the cached
					// collection list.
					out.println("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":[{\"id\":\"c1\",\"name\":\"Default\"},{\"id\":\"c2\",\"name\":\"Gaming\"}]}");
					// Keeps the socket open for a moment, so the client can read all three lines
					// before the connection closes.
					Thread.sleep(1000);
					return seen.toString();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// Opening the main stage is what starts the client, and the server thread is already
			// waiting in accept.
			TestData.onFx(() -> new MainStage(false));
			String seen = requests.get(20, TimeUnit.SECONDS);
			assertTrue(seen.contains("\"method\":\"sceneSwitched\""), seen);
			assertTrue(seen.contains("\"method\":\"getModel\""), seen);
			assertTrue(StateManager.getInstance().isStateEqual("STATE_ID_ON_SLOBS_SCENE_CHANGED", "Game", null));
			assertEquals("live", StateRegistry.getInstance().getState(MuteState.STREAMING_STATUS.id).getValue());

			Action collectionEvent = TestData.onFx(() -> {
				// The class is found through the catalog entry's display name and created through
				// its public no-argument constructor.
				Action event = (Action) ActionInfo.fromString(Messages.get("Events.streamlabs_scene_collection_changes")).getActionClass().getConstructor().newInstance();
				List<ComboBox<?>> combos = event.buildPane(400, 2, 2, 10, 10).lookupAll(".combo-box").stream().map(n -> (ComboBox<?>) n).collect(Collectors.toList());
				// The second combo holds the collection names, in the order the fake server sent
				// them.
				assertEquals(List.of("Default", "Gaming"), combos.get(1).getItems());
				((ComboBox<String>) combos.get(1)).setValue("Gaming");
				// Runs the combo's action handler directly, so the chosen name is stored on the
				// event before it is serialized.
				combos.get(1).getOnAction().handle(null);
				return ActionFactory.create(event.serialize());
			});
			// "Gaming" matches the stored collection and fires (1). "Default" does not (2).
			assertEquals(1, collectionEvent.evaluate(new StateEvent("STATE_ID_ON_SLOBS_SCENE_COLLECTION_CHANGED", "Gaming"), null, -1, -1, new ActionContext(), null));
			assertEquals(2, collectionEvent.evaluate(new StateEvent("STATE_ID_ON_SLOBS_SCENE_COLLECTION_CHANGED", "Default"), null, -1, -1, new ActionContext(), null));
		}
	}
}
