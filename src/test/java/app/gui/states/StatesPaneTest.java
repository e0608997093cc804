/*
 * Checks that the states pane lists a registered global value in its table and rewrites that row
 * when the value changes through the state registry. The value is registered first, then the pane
 * is built on the FX thread, and shownRow reads back the text of the rendered row. The pane is
 * disposed on the FX thread at the end of the test.
 */
package app.gui.states;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.TestData;
import app.core.states.StateInfo;
import app.core.states.StateRegistry;
import app.custom.state.GlobalStateRegistry;
import app.custom.state.model.GlobalState;

import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

class StatesPaneTest {

	/** The text of the row the pane shows for the value, "" when it lists no such value. */
	@SuppressWarnings("unchecked")
	private static String shownRow(StatesPane pane, String id) throws Exception {
		// Runs on the FX thread. Scrolling to the matching item makes the virtualized table build
		// a row for it, and applyCss plus layout create the row cells before the lookup.
		return TestData.onFx(() -> {
			TableView<StateInfo> table = (TableView<StateInfo>) pane.lookup(".table-view");
			table.getItems().stream().filter(s -> s.getDefinition().id.equals(id)).findFirst().ifPresent(table::scrollTo);
			pane.applyCss();
			pane.layout();
			// Joins the row's cell texts with " | ", so a row with Counter, pane.counter and 1
			// reads "Counter | pane.counter | 1". A row with no item, or with another id, is
			// skipped.
			return pane.lookupAll(".table-row-cell").stream().map(row -> (TableRow<StateInfo>) row)
					.filter(row -> row.getItem() != null && row.getItem().getDefinition().id.equals(id))
					.map(row -> row.getChildrenUnmodifiable().stream().map(cell -> ((Labeled) cell).getText()).collect(Collectors.joining(" | ")))
					.findFirst().orElse("");
		});
	}

	@Test
	void valuesTabShowsTheCurrentValueAndFollowsChanges() throws Exception {
		TestData.useTempDataFolder();
		GlobalStateRegistry.getInstance().addState(new GlobalState("pane.counter", "Counter", "1", 0));
		StatesPane pane = TestData.onFx(() -> {
			StatesPane p = new StatesPane();
			// Placing the pane in a 900 by 600 scene gives the table a size and a CSS root, so
			// layout can build the row cells that shownRow looks up.
			new Scene(p, 900, 600);
			return p;
		});
		assertEquals("Counter | pane.counter | 1", shownRow(pane, "pane.counter"));

		// The value is changed through StateRegistry rather than the registry it was added to, so
		// the second check shows that the pane follows registry updates.
		StateRegistry.getInstance().setState("pane.counter", "3");
		assertEquals("Counter | pane.counter | 3", shownRow(pane, "pane.counter"));
		TestData.onFx(() -> {
			pane.dispose();
			return null;
		});
	}
}
