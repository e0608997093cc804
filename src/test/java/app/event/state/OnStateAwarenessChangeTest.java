/*
 * Checks when an OnStateAwarenessChange trigger fires. The triggers are built through serialize
 * and ActionFactory.create, so the stored form of their settings is exercised too. evaluate
 * returns 1 when the trigger fires and 2 when it does not. One test covers the value comparison
 * modes, another covers state events posted by StateRegistry through the event bus, and the last
 * checks that a long context menu keeps its maximum height.
 */
package app.event.state;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.TestData;
import app.core.actions.Action;
import app.core.actions.ActionFactory;
import app.core.editor.SizedContextMenu;
import app.core.model.ActionContext;
import app.core.state.StateEvent;
import app.core.states.StateRegistry;
import app.state.EventBusHolder;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OnStateAwarenessChangeTest {

	@BeforeAll
	static void dataFolder() throws Exception {
		TestData.useTempDataFolder();
	}

	/**
	 * Evaluates with no page, -1 coordinates and no connection, so only the event and the
	 * trigger's settings decide the result.
	 */
	private static int fires(Action trigger, StateEvent event) {
		return trigger.evaluate(event, null, -1, -1, new ActionContext(), null);
	}

	/**
	 * Custom-state triggers use the compare mode. The round trip through serialize proves the mode
	 * and value survive storage.
	 */
	private static Action valueTrigger(int compareMode, String value) {
		OnStateAwarenessChange trigger = new OnStateAwarenessChange();
		trigger.setStateId("score.value");
		trigger.setState(value);
		trigger.setCompareMode(compareMode);
		trigger.markCustomState();
		return ActionFactory.create(trigger.serialize());
	}

	private static Action stateTrigger(String value, boolean notEqual) {
		OnStateAwarenessChange trigger = new OnStateAwarenessChange();
		trigger.setStateId("scene.mode");
		trigger.setState(value);
		trigger.setNotEqual(notEqual);
		return ActionFactory.create(trigger.serialize());
	}

	@Test
	void valueTriggerComparesWithEachOfItsModes() {
		// Each row is {mode, trigger value, event value, expected}. As the rows show: 0 is equals
		// ignoring case, 1 not equals ignoring case, 2 numeric greater ("ten" fails), 3 numeric
		// less, 4 contains, 5 does not contain, 6 starts with, 7 ends with, and 8 a regex matching
		// the whole value ("lives" fails, and the invalid "[live" does not fire).
		Object[][] cases = {
				{ 0, "Live", "live", 1 }, { 0, "Live", "off", 2 },
				{ 1, "Live", "off", 1 }, { 1, "Live", "LIVE", 2 },
				{ 2, "10", "10.5", 1 }, { 2, "10", "9", 2 }, { 2, "10", "ten", 2 },
				{ 3, "10", "9", 1 }, { 3, "10", "10", 2 },
				{ 4, "ve", "live", 1 }, { 4, "ve", "off", 2 },
				{ 5, "ve", "off", 1 }, { 5, "ve", "live", 2 },
				{ 6, "li", "live", 1 }, { 6, "li", "olive", 2 },
				{ 7, "ve", "live", 1 }, { 7, "ve", "vex", 2 },
				{ 8, "l.*e", "live", 1 }, { 8, "l.*e", "lives", 2 }, { 8, "[live", "live", 2 } };
		for (Object[] c : cases) {
			assertEquals(c[3], fires(valueTrigger((Integer) c[0], (String) c[1]), new StateEvent("score.value", (String) c[2])),
					"mode " + c[0] + ": '" + c[1] + "' against '" + c[2] + "'");
		}
		// A matching value under a different state id never fires.
		assertEquals(2, fires(valueTrigger(0, "live"), new StateEvent("other.value", "live")));
	}

	/**
	 * Keeps only the scene.mode events, so events posted for other states do not shift the indexes
	 * read below.
	 */
	public static final class Changes {
		final List<StateEvent> posted = new ArrayList<>();

		@Subscribe
		public void on(StateEvent event) {
			if (event.getStateId().equals("scene.mode")) {
				posted.add(event);
			}
		}
	}

	@Test
	void stateTriggerFiresWhenTheChangedStateIsOrIsNotItsValue() {
		Changes changes = new Changes();
		EventBusHolder.getBus().register(changes);
		// Unregistered in finally, so the collector never outlives this test on the shared bus.
		try {
			StateRegistry.getInstance().setState("scene.mode", "live");
			StateRegistry.getInstance().setState("scene.mode", "Paused");
		} finally {
			EventBusHolder.getBus().unregister(changes);
		}
		StateEvent live = changes.posted.get(0);
		StateEvent paused = changes.posted.get(1);

		// "LIVE" matches the event value "live" ignoring case, and setNotEqual flips the result
		// for both events.
		assertEquals(1, fires(stateTrigger("LIVE", false), live));
		assertEquals(2, fires(stateTrigger("LIVE", false), paused));
		assertEquals(2, fires(stateTrigger("live", true), live));
		assertEquals(1, fires(stateTrigger("live", true), paused));
	}

	@Test
	void thePluginStatePickerMenuKeepsToItsMaxHeight() throws Exception {
		// Sixty items are more than 500 pixels can hold, and the skin's root region must still
		// report the 500 set on the menu.
		assertEquals(500.0, TestData.onFx(() -> {
			Stage owner = new Stage();
			owner.setScene(new Scene(new StackPane(), 200, 200));
			owner.show();
			SizedContextMenu menu = new SizedContextMenu();
			menu.setMaxHeight(500.0);
			for (int i = 0; i < 60; i++) {
				menu.getItems().add(new MenuItem("plugin.state." + i));
			}
			menu.show(owner, 0, 0);
			double max = ((Region) menu.getSkin().getNode()).getMaxHeight();
			menu.hide();
			owner.hide();
			return max;
		}));
	}
}
