/*
 * Tests logic blocks built the way the action picker builds them. Each list is serialized and
 * rebuilt through ActionFactory, as a page file would be, and then run with ActionRunner. Every
 * row that runs is an HTTP GET to a local listener, so the order of received paths shows which
 * rows ran.
 */
package app.logic.control.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.TestData;
import app.action.http.HttpGetAction;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.actions.ActionInfo;
import app.core.actions.ActionsTableView;
import app.core.dialogs2.ActionRunner;
import app.core.mode.ActionAddMode;
import app.core.model.ActionContext;
import app.core.model.ComboItem;
import app.core.states.StateRegistry;
import app.frames.Messages;
import app.tree.Flow;
import app.tree.FlowRegistry;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LogicBlocksTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets its own queue, and its own
	 * server from startServer.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	private HttpServer server;

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	@BeforeEach
	void startServer() throws Exception {
		server = TestData.listen(received);
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private HttpGetAction get(String path) {
		HttpGetAction get = new HttpGetAction();
		get.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		return get;
	}

	/** The list as the picker builds it and a page file brings it back. */
	private static List<Action> saved(ActionsTableView list) {
		List<Action> loaded = new ArrayList<>();
		for (Action action : list.getActions()) {
			loaded.add(ActionFactory.create(action.serialize()));
		}
		return loaded;
	}

	/**
	 * Collects paths until none arrives for 300 ms. An empty list means no GET ran within that
	 * window.
	 */
	private List<String> run(List<Action> actions) throws Exception {
		ActionRunner.run(actions, null, new ActionContext());
		List<String> paths = new ArrayList<>();
		for (String path; (path = received.poll(300, TimeUnit.MILLISECONDS)) != null;) {
			paths.add(path);
		}
		return paths;
	}

	@Test
	void ifElseRunsTheRowsOfTheBranchTheValueChoosesAndABlockRunsItsRows() throws Exception {
		List<Action> actions = TestData.onFx(() -> {
			ActionsTableView list = new ActionsTableView(ActionAddMode.FOR_BUTTON_PRESSED);
			list.setActions(new ArrayList<>());
			list.addAction(ActionInfo.fromString(Messages.get("Logic.if_else")));
			Action condition = list.getActions().get(0);
			// Compares the resolved value of h7.mode (kV) with "on" (kT) using comparison 0.
			// Setting the state to "on" therefore runs the then branch, and "off" runs the else
			// branch.
			condition.setProperty("kV", "${value:h7.mode}");
			condition.setProperty("kC", 0);
			condition.setProperty("kT", "on");
			// The insert indexes count the rows the if-else and end-block entries add to the list.
			// The expected paths show /then and /else in the two branches and the later rows
			// running in both cases.
			list.insertAction(get("/then"), 1);
			list.insertAction(get("/else"), 3);
			list.insertAction(get("/after"), 5);
			list.addAction(ActionInfo.fromString(Messages.get("Logic.end_block")));
			list.insertAction(get("/last"), 7);
			list.insertAction(get("/end"), 9);
			return saved(list);
		});

		StateRegistry.getInstance().setState("h7.mode", "on");
		assertEquals(List.of("/then", "/after", "/last", "/end"), run(actions));
		StateRegistry.getInstance().setState("h7.mode", "off");
		assertEquals(List.of("/else", "/after", "/last", "/end"), run(actions));
	}

	@Test
	void aButtonCallsTheFlowChosenInItsRow() throws Exception {
		Flow flow = new Flow(4711, "Lights", new ArrayList<>(List.of(get("/flow"))));
		FlowRegistry.getInstance().saveFlow(flow, "");
		List<Action> actions = TestData.onFx(() -> {
			ActionsTableView list = new ActionsTableView(ActionAddMode.FOR_BUTTON_PRESSED);
			list.setActions(new ArrayList<>());
			list.addAction(ActionInfo.fromString(Messages.get("Logic.run_flow")));
			@SuppressWarnings("unchecked")
			ComboBox<ComboItem> flows = (ComboBox<ComboItem>) list.getActions().get(0).buildView(400, 2, 2, 10, 10).lookup(".combo-box");
			flows.setValue(ComboItem.findById(4711, flows.getItems()));
			flows.getOnAction().handle(null);
			return saved(list);
		});

		assertEquals(List.of("/flow"), run(actions));
		FlowRegistry.getInstance().remove(flow);
		// Once the flow is removed, the button runs nothing. The final poll confirms that no late
		// request arrived either.
		assertEquals(List.of(), run(actions));
		assertNull(received.poll());
	}
}
